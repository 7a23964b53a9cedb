package hostshadows;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stands in for the host part of android.net.LocalServerSocket, which Robolectric lacks ("socket
 * not created"): listens on a Unix-domain socket of this machine (see LocalSocketNames).
 */
@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {
  /** The socket files of the servers listening in this process. */
  private static final Set<Path> LISTENING = new HashSet<>();

  private ServerSocketChannel server;
  private Path path;
  private String name;

  @Implementation
  protected void __constructor__(String name) throws IOException {
    this.name = name;
    path = LocalSocketNames.pathOf(name, LocalSocketAddress.Namespace.ABSTRACT);
    // a name held by a live server is refused, as on Android; a file nobody holds is stale
    synchronized (LISTENING) {
      if (!LISTENING.add(path)) {
        throw new IOException("Address already in use: " + name);
      }
    }
    ServerSocketChannel channel = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
    try {
      Files.deleteIfExists(path);
      channel.bind(LocalSocketNames.addressOf(name, LocalSocketAddress.Namespace.ABSTRACT));
    } catch (IOException e) {
      channel.close();
      synchronized (LISTENING) {
        LISTENING.remove(path);
      }
      throw e;
    }
    server = channel;
  }

  @Implementation
  protected LocalSocket accept() throws IOException {
    SocketChannel channel = LocalSocketNames.uninterruptibly(server::accept);
    LocalSocket socket = new LocalSocket();
    ShadowLocalSocket shadow = Shadow.extract(socket);
    shadow.attach(channel);
    return socket;
  }

  @Implementation
  protected LocalSocketAddress getLocalSocketAddress() {
    return new LocalSocketAddress(name);
  }

  @Implementation
  protected void close() throws IOException {
    server.close();
    synchronized (LISTENING) {
      if (LISTENING.remove(path)) {
        Files.deleteIfExists(path);
      }
    }
  }
}
