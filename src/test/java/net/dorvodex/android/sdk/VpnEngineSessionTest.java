package net.dorvodex.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import hostshadows.ShadowVpnServiceBuilder;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The VPN job of the sdk service: vpnStart goes through NativeManager's control socket to
 * "connected" with the tunnel built from the engine's settings, the TCP proxy relays a connection
 * to the destination the tunnel carried, and vpnStop ends the session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VpnEngineSessionTest {

  private final BlockingQueue<int[]> states = new LinkedBlockingQueue<>();

  /** The sdk's VPN service bound as the app binds it, its states going to {@code states}. */
  private IDorvodexVpnService bind() throws Exception {
    DorvodexVpnService service = Robolectric.setupService(DorvodexVpnService.class);
    IDorvodexVpnService vpn =
        IDorvodexVpnService.Stub.asInterface(service.onBind(new Intent("test.bind")));
    vpn.registerCallback(
        new IDorvodexVpnServiceCallback.Stub() {
          @Override
          public void stateChanged(int status, int errorCode) {
            states.add(new int[] {status, errorCode});
          }

          @Override
          public void progressChanged(int progress) {}

          @Override
          public void trafficUpdated(int trafficType, int uid, long bytes) {}

          @Override
          public void logMessageReceived(String msg) {}
        });
    return vpn;
  }

  @Test
  public void afterTheEngineEndsASessionItselfTheNextStartConnects() throws Exception {
    IDorvodexVpnService vpn = bind();
    vpn.vpnStart("gear-1", "reg-1", new long[0]);
    assertEquals(1, next(states)[0]);
    assertEquals(2, next(states)[0]);

    // the engine ends the session itself: another user online (Auth 6), then its link closes
    NativeManager.getInstance(RuntimeEnvironment.getApplication()).onAuthErr(6);
    Native.doDisConnect();
    int[] stopped;
    do {
      stopped = next(states);
    } while (stopped[0] != 4);
    assertEquals(104, stopped[1]);

    vpn.vpnStart("gear-1", "reg-1", new long[0]);
    assertEquals(1, next(states)[0]);
    assertEquals(2, next(states)[0]);
    vpn.vpnStop();
    assertEquals(3, next(states)[0]);
    assertEquals(4, next(states)[0]);
  }

  @Test
  public void vpnStartConnectsRelaysAndStops() throws Exception {
    IDorvodexVpnService vpn = bind();
    vpn.vpnStart("gear-1", "reg-1", new long[0]);
    assertEquals(1, next(states)[0]);
    assertEquals(2, next(states)[0]);
    assertEquals(2, vpn.getState());

    List<ShadowVpnServiceBuilder.Tunnel> tunnels = ShadowVpnServiceBuilder.getEstablished();
    ShadowVpnServiceBuilder.Tunnel tunnel = tunnels.get(tunnels.size() - 1);
    assertEquals(Arrays.asList("127.0.0.1/32"), tunnel.addresses);
    assertEquals(Arrays.asList("0.0.0.0/1", "128.0.0.0/1"), tunnel.routes);

    // an app's connection: its SYN goes through the tunnel, its socket reaches the proxy port
    try (ServerSocket echo = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Socket app = new Socket()) {
      Thread echoThread =
          new Thread(
              () -> {
                try (Socket s = echo.accept()) {
                  s.getOutputStream().write(s.getInputStream().read());
                } catch (Exception ignored) {
                }
              });
      echoThread.start();
      app.bind(new InetSocketAddress("127.0.0.1", 0));
      tunnel.packets.write(ByteBuffer.wrap(syn(app.getLocalPort(), echo.getLocalPort())));
      long until = System.currentTimeMillis() + 5000;
      while (new FWDestRelation(app.getLocalPort()).getDestPort() != echo.getLocalPort()
          && System.currentTimeMillis() < until) {
        Thread.sleep(20);
      }
      assertEquals("127.0.0.1", new FWDestRelation(app.getLocalPort()).getDestIp());

      app.setSoTimeout(5000);
      app.connect(new InetSocketAddress("127.0.0.1", TcpProxyHelper.TCP_PROXY_PORT));
      OutputStream out = app.getOutputStream();
      InputStream in = app.getInputStream();
      out.write(42);
      out.flush();
      assertEquals(42, in.read());
    }

    vpn.vpnStop();
    assertEquals(3, next(states)[0]);
    assertEquals(4, next(states)[0]);
    assertEquals(4, vpn.getState());
  }

  /** Waits for the next state, running the main looper (state 4 is posted there, delayed). */
  private static int[] next(BlockingQueue<int[]> states) throws InterruptedException {
    long until = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < until) {
      int[] s = states.poll(50, TimeUnit.MILLISECONDS);
      if (s != null) {
        return s;
      }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
    throw new AssertionError("no state change");
  }

  /** An IPv4 TCP SYN from 127.0.0.1:srcPort to 127.0.0.1:dstPort, no options. */
  private static byte[] syn(int srcPort, int dstPort) {
    ByteBuffer p = ByteBuffer.allocate(40);
    p.put((byte) 0x45).put((byte) 0).putShort((short) 40).putShort((short) 1).putShort((short) 0x4000);
    p.put((byte) 64).put((byte) 6).putShort((short) 0);
    p.put(new byte[] {127, 0, 0, 1}).put(new byte[] {127, 0, 0, 1});
    p.putShort((short) srcPort).putShort((short) dstPort).putInt(1).putInt(0);
    p.put((byte) 0x50).put((byte) 0x02).putShort((short) 65535).putShort((short) 0).putShort((short) 0);
    return p.array();
  }
}
