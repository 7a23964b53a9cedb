/*
 * Accepts a TCP connection from an app on a listening channel and finds where it was first headed
 * through FWDestRelation, keyed by the app's source port. It then opens a protected outbound
 * channel to that address. Both ends are stored as a pair in TcpConnManager under that port, and
 * each selection key carries a ProxyConnKey naming the port and the side. When connect completes
 * at once, both channels are registered for reads; otherwise only the outbound end waits for
 * OP_CONNECT, and ProxyConnectHandler later registers both.
 */
package net.dorvodex.android.sdk;

import android.net.VpnService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

class ProxyAcceptHandler implements SelectionKeyHandler {

  /** VpnService instance. */
  private VpnService mVpnService;
  /** TcpConnectionManager instance. */
  private TcpConnManager mTcpConnManager;

  /**
   * Constructor.
   *
   * @param vpnService VpnService instance
   * @param tcpConnectionManager TcpConnectionManager instance
   */
  public ProxyAcceptHandler(
      VpnService vpnService, TcpConnManager tcpConnectionManager) {
    mVpnService = vpnService;
    mTcpConnManager = tcpConnectionManager;
  }

  /** {@inheritDoc} */
  @Override
  public void handleSelectionKey(SelectionKey selKey) {

      ServerSocketChannel sc = null;
      SocketChannel appChannel = null;
      SocketChannel proxyChannel = null;

        try {
            sc = (ServerSocketChannel) selKey.channel();
            // In non-blocking mode accept returns null when no connection is pending, and this
            // call then simply ends.
            appChannel = sc.accept();
            if (appChannel == null) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        try {
            proxyChannel = SocketChannel.open();
            // Non-blocking mode is needed before register, and it makes connect return false while
            // the connect is pending.
            setSocketChannelGeneralOption(appChannel);
            setSocketChannelGeneralOption(proxyChannel);

        } catch (IOException e) {
            e.printStackTrace();
            TcpProxyHelper.closeSocketChannel(appChannel);
            // open may have failed, which leaves proxyChannel null.
            if (proxyChannel != null) {
                TcpProxyHelper.closeSocketChannel(proxyChannel);
            }
            return;
        }

        // The app's source port is the key for the destination lookup, for the connection pair and
        // for both attachments.
        int appSrcPort = appChannel.socket().getPort();
        // Protected before connect, so the outbound connection bypasses the VPN and is not
        // captured again.
        mVpnService.protect(proxyChannel.socket());

        FWDestRelation destRelation = new FWDestRelation(appSrcPort);
        int appUid = destRelation.getUID();
        Log.debug("handleSelectionKey: [SrcPort]:" + appSrcPort + ",UID:" + appUid);
        
        // Create connection;
        TcpConnection appConn = new TcpConnection(appSrcPort,appChannel);
        appConn.setAsAppConnection();
        // The accepted app side is already connected; the outbound side starts out not connected.
        appConn.setConnected();
        appConn.setAppUid(appUid);
        
        TcpConnection proxyConn = new TcpConnection(appSrcPort, proxyChannel);
        proxyConn.setAsProxyConnection();
        proxyConn.setPassiveConnect();
        proxyConn.setAppUid(appUid);

        try {
            // True means the connect finished at once; false means it is pending and is finished
            // in ProxyConnectHandler.
            if (proxyChannel.connect(
                    new InetSocketAddress(
                            destRelation.getDestIp(), destRelation.getDestPort()))) {
                proxyConn.setConnected();
            } 
        } catch (IOException e) {
            e.printStackTrace();
            TcpProxyHelper.closeSocketChannel(appChannel);
            TcpProxyHelper.closeSocketChannel(proxyChannel);
            return;
        }

        Selector selector = selKey.selector();
        SelectionKey proxySelKey = null;
        SelectionKey appSelKey = null;
        try {
            // Immediate connect: both sides are read from now. Pending connect: only the outbound
            // side is registered, for OP_CONNECT, and the app channel stays unregistered, so
            // nothing is read from the app before there is a peer.
            if (proxyConn.isConnected()) {
                //connected immediately.
                proxySelKey =
                        proxyChannel.register(
                                selector, SelectionKey.OP_READ,
                                new ProxyConnKey(appSrcPort,false));
                // The flag in ProxyConnKey is true for the app side and false for the outbound
                // side.
                appSelKey = appChannel.register(
                        selector, SelectionKey.OP_READ, new ProxyConnKey(appSrcPort, true));
                proxyConn.setSelKey(proxySelKey);
                appConn.setSelKey(appSelKey);
            } else {
                //Make connection first.
                proxySelKey =
                        proxyChannel.register(
                                selector, SelectionKey.OP_CONNECT,
                                new ProxyConnKey(appSrcPort,false));
                proxyConn.setSelKey(proxySelKey);
            }

            // The pair is added only when registration succeeds; otherwise the keys are cancelled
            // and both channels close.
            mTcpConnManager.add(appSrcPort, appConn, proxyConn);

        } catch (ClosedChannelException e) {
            e.printStackTrace();
            //select key relative.
            if (proxySelKey != null) {
                proxySelKey.cancel();
            }
            if (appSelKey != null) {
                appSelKey.cancel();
            }
            //Close channel if need.
            TcpProxyHelper.closeSocketChannel(appChannel);
            TcpProxyHelper.closeSocketChannel(proxyChannel);
            return;
        }
  }

  /**
   * set channel general option.
   *
   * @param sc SocketChannel instance.
   * @throws IOException IOException
   */
  private void setSocketChannelGeneralOption(SocketChannel sc) throws IOException {
    // Linger on with a zero timeout makes close reset the connection at once instead of waiting
    // for unsent data.
    sc.socket().setSoLinger(true, 0);
    sc.configureBlocking(false);
  }
}
