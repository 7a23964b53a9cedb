/*
 * Close helpers that accept null for the proxy's socket, selector and channel types, plus the read
 * buffer size and the two fixed local ports. Each helper logs or swallows errors instead of
 * throwing, so cleanup paths can call them without nested try blocks.
 */
package cc.calmenix.network.proxy;

import java.io.IOException;
import java.net.Socket;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import cc.calmenix.util.DebugLog;

public class SocketUtils
{
    /**
     * Size in bytes of each TcpConnection's direct read buffer.
     */
    public static final Integer BUFFER_SIZE = 512;
    /**
     * ProxyServer binds its plain socket here and its accepting channel on SERVER_CHANNEL_PORT,
     * which it also attaches to the accept key.
     */
    public static final Integer LOCAL_SOCKET_PORT = 63871;
    public static final Integer SERVER_CHANNEL_PORT = 63872;

    public static void closeSocket(Socket s)
    {
        if (null != s)
        {
            // Skips close on an already closed socket.
            if (!s.isClosed())
            {
                try
                {
                    s.close();
                }
                catch (IOException e)
                {
                    DebugLog.logError();
                }
            }
        }
    }

    public static void closeSelector(Selector s)
    {
        if (null != s)
        {
            if (s.isOpen())
            {
                try
                {
                    // Any non-IO exception from close is swallowed without logging.
                    s.close();
                    DebugLog.logVerbose();
                }
                catch (IOException e)
                {
                    DebugLog.logError();
                }
                catch (Exception e)
                {}
            }
        }
    }

    public static void closeServerChannel(ServerSocketChannel c)
    {
        if (null != c)
        {
            try
            {
                // The wrapped socket and the channel are closed in separate try blocks, so a
                // failure on the first still lets the second run.
                c.socket().close();
            }
            catch (IOException e)
            {
                DebugLog.logError();
            }

            try
            {
                c.close();
            }
            catch (IOException e)
            {
                DebugLog.logError();
            }
        }
    }

    public static void closeChannel(SocketChannel s)
    {
        if (null != s)
        {
            try
            {
                // Same two-step close as closeServerChannel, except that non-IO exceptions are
                // also swallowed, silently.
                s.socket().close();
            }
            catch (IOException e)
            {
                DebugLog.logError();
            }
            catch (Exception e)
            {}

            try
            {
                s.close();
            }
            catch (IOException e)
            {
                DebugLog.logError();
            }
            catch (Exception e)
            {}
        }
    }
}
