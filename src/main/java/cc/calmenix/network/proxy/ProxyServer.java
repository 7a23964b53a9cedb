/*
 * Starts a local proxy on the bind address. It binds a plain socket to LOCAL_SOCKET_PORT, then
 * opens a non-blocking ServerSocketChannel on SERVER_CHANNEL_PORT and registers it with a new
 * Selector for accepts. It then hands the selector and the VPN service to a ProxyServerLoop and
 * starts it. Each setup step closes what the earlier steps opened if it fails. setVpnService must
 * be called before start, or the loop receives null. stop stops the loop, closes the channel and
 * socket, and clears the service.
 */
package cc.calmenix.network.proxy;

import android.net.VpnService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;

import cc.calmenix.network.proxy.session.ProxyException;
import cc.calmenix.network.proxy.session.ProxyIoException;
import cc.calmenix.network.proxy.session.SelectorException;
import cc.calmenix.network.proxy.session.SocketBindException;
import cc.calmenix.util.DebugLog;

public final class ProxyServer
{
    /**
     * Host string used for both binds.
     */
    private String bindAddress = null;
    private Socket tcpSocket = null;
    private ServerSocketChannel serverChannel = null;
    private Selector selector = null;
    private VpnService vpnService = null;
    /**
     * Stays null until the selector registration succeeds; stop checks for that.
     */
    private net.dorvodex.android.sdk.ProxyServerLoop connectionHandler;

    public ProxyServer(String addr)
    {
        this.bindAddress = addr;
    }

    public final void setVpnService(VpnService vpnService)
    {
        this.vpnService = vpnService;
    }

    public final void start() throws ProxyException
    {
        // Read in the finally block to choose between stopping and starting the loop.
        Boolean isSelectorFail = false;
        DebugLog.logDebug();

        this.tcpSocket = new Socket();
        try {
            try {
                // SO_REUSEADDR only takes effect if set before bind; it lets a restart rebind a
                // port still in TIME_WAIT.
                tcpSocket.setReuseAddress(true);
                tcpSocket.bind(new InetSocketAddress(this.bindAddress, SocketUtils.LOCAL_SOCKET_PORT));
            } catch (SocketException e) {
                // SocketException is a subclass of IOException, so this catch must come first.
                // Bind errors become SocketBindException and other I/O errors become
                // ProxyIoException.
                throw new SocketBindException(e.getMessage());
            } catch (IOException e) {
                throw new ProxyIoException(e.getMessage());
            }
        } catch (Throwable t) {
            // The socket is only released when binding fails
            SocketUtils.closeSocket(tcpSocket);
            // Java's precise rethrow lets this Throwable leave as the ProxyException subtypes that
            // start declares, or as an unchecked error.
            throw t;
        }

        try {
            // Only the socket exists at this point, so only it is closed on failure.
            this.serverChannel = ServerSocketChannel.open();
        } catch (IOException e) {
            SocketUtils.closeSocket(tcpSocket);
            throw new ProxyException(e.getMessage());
        }

        try {
            try {
                this.serverChannel.socket().setReuseAddress(true);
                this.serverChannel.socket().bind(new InetSocketAddress(this.bindAddress, SocketUtils.SERVER_CHANNEL_PORT));
                // A channel must be non-blocking before register, which otherwise throws
                // IllegalBlockingModeException.
                this.serverChannel.configureBlocking(false);
            }

            catch (SocketException e) {
                throw new SocketBindException(e.getMessage());
            }

            catch (IOException e) {
                throw new ProxyIoException(e.getMessage());
            }
        }

        catch (Throwable t) {
            // The channel and socket are only released when setup fails
            SocketUtils.closeServerChannel(this.serverChannel);
            SocketUtils.closeSocket(tcpSocket);
            throw t;
        }

        try {
            this.selector = Selector.open();
            // The server channel's port and Boolean.FALSE ride on the accept key so the loop can
            // read them back when the key fires.
            net.dorvodex.android.sdk.ProxyConnKey attachment = new net.dorvodex.android.sdk.ProxyConnKey(SocketUtils.SERVER_CHANNEL_PORT, Boolean.FALSE);
            this.serverChannel.register(this.selector, SelectionKey.OP_ACCEPT, attachment);
        }

        catch (IOException e) {
            // Set before throwing so the finally block calls stop instead of starting the loop;
            // the SelectorException still propagates afterwards.
            isSelectorFail = true;
            throw new SelectorException(e.getMessage());
        }

        finally {
            if(isSelectorFail) {
                // Closes the channel and socket; no new loop has been created on this path.
                stop();
            } else {
                DebugLog.logDebug();
                // On success the loop owns the selector and receives whatever service
                // setVpnService stored.
                this.connectionHandler = new net.dorvodex.android.sdk.ProxyServerLoop(this.selector, this.vpnService);
                this.connectionHandler.start();
            }
        }
    }

    /**
     * Tolerates being called before or without start, because every close helper skips nulls. It
     * clears vpnService, so a later start passes null unless setVpnService is called again.
     */
    public final void stop()
    {
        if (this.connectionHandler != null) {
            this.connectionHandler.stop();
        }
        DebugLog.logInfo();

        SocketUtils.closeServerChannel(this.serverChannel);
        SocketUtils.closeSocket(tcpSocket);
        this.vpnService = null;
    }
}
