package hostshadows;

import android.net.Credentials;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Process;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.file.FileSystems;
import java.nio.file.attribute.UserPrincipal;
import jdk.net.ExtendedSocketOptions;
import jdk.net.UnixDomainPrincipal;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the host part of android.net.LocalSocket, which Robolectric lacks: a connected
 * Unix-domain socket of this machine (see LocalSocketNames), for the client side (connect) and for
 * the sockets ShadowLocalServerSocket.accept() hands out.
 */
@Implements(LocalSocket.class)
public class ShadowLocalSocket {
  private volatile SocketChannel channel;
  private boolean closed;

  void attach(SocketChannel connected) {
    channel = connected;
  }

  @Implementation
  protected void connect(LocalSocketAddress endpoint) throws IOException {
    if (channel != null) {
      throw new IOException("already connected");
    }
    SocketChannel ch = SocketChannel.open(StandardProtocolFamily.UNIX);
    try {
      ch.connect(LocalSocketNames.addressOf(endpoint.getName(), endpoint.getNamespace()));
    } catch (IOException e) {
      ch.close();
      throw e;
    }
    channel = ch;
  }

  @Implementation
  protected void connect(LocalSocketAddress endpoint, int timeout) throws IOException {
    connect(endpoint);
  }

  @Implementation
  protected boolean isConnected() {
    return channel != null && channel.isConnected();
  }

  @Implementation
  protected boolean isClosed() {
    return closed;
  }

  @Implementation
  protected InputStream getInputStream() throws IOException {
    final SocketChannel ch = connected();
    return new InputStream() {
      @Override
      public int read() throws IOException {
        byte[] one = new byte[1];
        int n = read(one, 0, 1);
        return n < 0 ? -1 : one[0] & 0xff;
      }

      @Override
      public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
          return 0;
        }
        return LocalSocketNames.uninterruptibly(() -> ch.read(ByteBuffer.wrap(b, off, len)));
      }

      @Override
      public void close() throws IOException {
        ch.close();
      }
    };
  }

  @Implementation
  protected OutputStream getOutputStream() throws IOException {
    final SocketChannel ch = connected();
    return new OutputStream() {
      @Override
      public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
      }

      @Override
      public void write(byte[] b, int off, int len) throws IOException {
        ByteBuffer buf = ByteBuffer.wrap(b, off, len);
        LocalSocketNames.uninterruptibly(
            () -> {
              while (buf.hasRemaining()) {
                ch.write(buf);
              }
              return len;
            });
      }

      @Override
      public void close() throws IOException {
        ch.close();
      }
    };
  }

  /**
   * The peer's user comes from SO_PEERCRED. A peer running as this process's user is this app, so
   * it gets the app's uid (Process.myUid()); another user gets -1. The peer's pid is not known here
   * (0).
   */
  @Implementation
  protected Credentials getPeerCredentials() throws IOException {
    UnixDomainPrincipal peer = connected().getOption(ExtendedSocketOptions.SO_PEERCRED);
    UserPrincipal self =
        FileSystems.getDefault()
            .getUserPrincipalLookupService()
            .lookupPrincipalByName(System.getProperty("user.name"));
    int uid = peer.user().equals(self) ? Process.myUid() : -1;
    return new Credentials(0, uid, uid);
  }

  @Implementation
  protected void shutdownInput() throws IOException {
    connected().shutdownInput();
  }

  @Implementation
  protected void shutdownOutput() throws IOException {
    connected().shutdownOutput();
  }

  @Implementation
  protected void close() throws IOException {
    closed = true;
    if (channel != null) {
      channel.close();
    }
  }

  private SocketChannel connected() throws IOException {
    SocketChannel ch = channel;
    if (ch == null) {
      throw new IOException("socket not connected");
    }
    return ch;
  }
}
