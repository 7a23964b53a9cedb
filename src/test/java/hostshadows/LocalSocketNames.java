package hostshadows;

import android.net.LocalSocketAddress;
import java.io.IOException;
import java.net.UnixDomainSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Stand-in for Android's local socket namespace, used by the shadows of android.net.LocalSocket and
 * LocalServerSocket: a name (abstract or reserved namespace) is the Unix-domain socket file
 * /tmp/android-local-PID/NAME of this process. The engine stand-in (stubs/jni/android_firewall_proxy)
 * uses the same rule; FILESYSTEM names are plain paths.
 */
final class LocalSocketNames {
  private LocalSocketNames() {}

  static Path pathOf(String name, LocalSocketAddress.Namespace namespace) throws IOException {
    if (namespace == LocalSocketAddress.Namespace.FILESYSTEM) {
      return Paths.get(name);
    }
    Path dir = Paths.get("/tmp", "android-local-" + ProcessHandle.current().pid());
    if (!Files.isDirectory(dir)) {
      Files.createDirectories(dir);
      dir.toFile().deleteOnExit();
    }
    return dir.resolve(name);
  }

  static UnixDomainSocketAddress addressOf(String name, LocalSocketAddress.Namespace namespace)
      throws IOException {
    return UnixDomainSocketAddress.of(pathOf(name, namespace));
  }

  /** Daemon threads doing the channel I/O, so that an interrupt can't close the socket. */
  private static final ExecutorService IO =
      Executors.newCachedThreadPool(
          r -> {
            Thread t = new Thread(r, "local-socket-io");
            t.setDaemon(true);
            return t;
          });

  /**
   * Android's local socket streams ignore Thread.interrupt(), while an NIO channel is closed by it:
   * the blocking call runs on another thread and the caller waits without being interruptible.
   */
  static <T> T uninterruptibly(Callable<T> io) throws IOException {
    Future<T> result = IO.submit(io);
    boolean interrupted = false;
    try {
      while (true) {
        try {
          return result.get();
        } catch (InterruptedException e) {
          interrupted = true;
        } catch (ExecutionException e) {
          if (e.getCause() instanceof IOException) {
            throw (IOException) e.getCause();
          }
          throw new IOException(e.getCause());
        }
      }
    } finally {
      if (interrupted) {
        Thread.currentThread().interrupt();
      }
    }
  }

}
