package hostshadows;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.channels.Pipe;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for the host part of android.net.VpnService.Builder, which Robolectric can't run
 * (InetAddress.parseNumericAddress is missing): records the tunnel's settings and establish() hands
 * back a real file descriptor for the tunnel. The tunnel is a pipe of this process: what a test
 * writes to {@link Tunnel#packets} (IPv4 packets, as the system would route them into the tunnel)
 * is what the holder of the tunnel descriptor reads. Needs --add-exports
 * java.base/sun.nio.ch=ALL-UNNAMED (pom surefire argLine) to learn the pipe's descriptor number.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {

  /** One established tunnel: its settings and the writing end of its packet pipe. */
  public static final class Tunnel {
    public final List<String> addresses;
    public final List<String> routes;
    public final List<String> dnsServers;
    public final Pipe.SinkChannel packets;
    private final Pipe.SourceChannel source;

    Tunnel(List<String> addresses, List<String> routes, List<String> dnsServers, Pipe pipe) {
      this.addresses = Collections.unmodifiableList(addresses);
      this.routes = Collections.unmodifiableList(routes);
      this.dnsServers = Collections.unmodifiableList(dnsServers);
      this.packets = pipe.sink();
      this.source = pipe.source();
    }
  }

  private static final List<Tunnel> established = new ArrayList<>();

  @RealObject private VpnService.Builder realBuilder;

  private final List<String> addresses = new ArrayList<>();
  private final List<String> routes = new ArrayList<>();
  private final List<String> dnsServers = new ArrayList<>();

  /** The tunnels established so far in this process, oldest first. */
  public static synchronized List<Tunnel> getEstablished() {
    return new ArrayList<>(established);
  }

  @Implementation
  protected VpnService.Builder addAddress(String address, int prefixLength) {
    addresses.add(checked(address, prefixLength));
    return builder();
  }

  @Implementation
  protected VpnService.Builder addAddress(InetAddress address, int prefixLength) {
    return addAddress(address.getHostAddress(), prefixLength);
  }

  @Implementation
  protected VpnService.Builder addRoute(String address, int prefixLength) {
    routes.add(checked(address, prefixLength));
    return builder();
  }

  @Implementation
  protected VpnService.Builder addRoute(InetAddress address, int prefixLength) {
    return addRoute(address.getHostAddress(), prefixLength);
  }

  @Implementation
  protected VpnService.Builder addDnsServer(String address) {
    dnsServers.add(numeric(address).getHostAddress());
    return builder();
  }

  @Implementation
  protected VpnService.Builder addDnsServer(InetAddress address) {
    return addDnsServer(address.getHostAddress());
  }

  @Implementation
  protected ParcelFileDescriptor establish() {
    try {
      Pipe pipe = Pipe.open();
      int fd =
          (Integer)
              Class.forName("sun.nio.ch.SelChImpl").getMethod("getFDVal").invoke(pipe.source());
      // a new descriptor of the same pipe, opened read-write: the tunnel's descriptor
      ParcelFileDescriptor pfd =
          ParcelFileDescriptor.open(
              new File("/proc/self/fd/" + fd), ParcelFileDescriptor.MODE_READ_WRITE);
      synchronized (ShadowVpnServiceBuilder.class) {
        established.add(new Tunnel(addresses, routes, dnsServers, pipe));
      }
      return pfd;
    } catch (IOException | ReflectiveOperationException e) {
      throw new IllegalStateException("tunnel not created", e);
    }
  }

  /** Like the platform: a numeric address and a prefix length that fits it. */
  private static String checked(String address, int prefixLength) {
    InetAddress a = numeric(address);
    int max = a.getAddress().length * 8;
    if (prefixLength < 0 || prefixLength > max) {
      throw new IllegalArgumentException("Bad prefix length " + prefixLength);
    }
    return a.getHostAddress() + "/" + prefixLength;
  }

  private static InetAddress numeric(String address) {
    if (address == null || !address.matches("[0-9.]+|[0-9A-Fa-f:.]*:[0-9A-Fa-f:.]*")) {
      throw new IllegalArgumentException("Bad address " + address);
    }
    try {
      return InetAddress.getByName(address);
    } catch (IOException e) {
      throw new IllegalArgumentException("Bad address " + address);
    }
  }

  private VpnService.Builder builder() {
    return realBuilder;
  }
}
