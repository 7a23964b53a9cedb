/*
 * Completes a pending outbound connect when its key fires, then registers both the outbound and
 * the app channel of the pair for reads. If the connect fails or registration throws, both
 * channels are closed and the pair is removed from TcpConnManager, using the app source port held
 * in the key's attachment.
 */
package net.dorvodex.android.sdk;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

class ProxyConnectHandler implements SelectionKeyHandler {

  /** TcpConnectionManager instance. */
  private TcpConnManager mTcpConnManager;

  /**
   * Constructor.
   *
   * @param tcpConnectionManager TcpConnectionManager instance
   */
  public ProxyConnectHandler(TcpConnManager tcpConnectionManager) {
    mTcpConnManager = tcpConnectionManager;
  }

  /** {@inheritDoc} */
  @Override
  public void handleSelectionKey(SelectionKey selKey) {
    SocketChannel proxyChannel = (SocketChannel) selKey.channel();
    Integer connKey = ((ProxyConnKey) selKey.attachment()).connectionKey();
    boolean connected = false;
    // finishConnect completes the pending connect; an IOException leaves connected false, so the
    // pair is torn down below.
    if (proxyChannel.isConnectionPending()) {
        try {
            connected = proxyChannel.finishConnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    } else {
        // With no connect pending, the channel's current connected state is used.
        connected = proxyChannel.isConnected();
    }
    TcpConnection proxyConn = null;
    TcpConnection appConn = null;
    try {
      // If the pair is no longer in the manager, the key is cancelled and the channel closed
      // without touching the manager.
      proxyConn = mTcpConnManager.getProxyConnByPort(connKey);
      appConn = mTcpConnManager.getAppConnByPort(connKey);
    } catch (TcpConnException e) {
      selKey.cancel();
      TcpProxyHelper.closeSocketChannel(proxyChannel);
      if (appConn != null && appConn.getSocketChannel() != null) {
    	  TcpProxyHelper.closeSocketChannel(appConn.getSocketChannel());
      }
      return;
    }

    if (connected) {
      proxyConn.setConnected();
      //register to select read.
      try {
        // Registering a channel that is already registered updates its key, switching it from
        // OP_CONNECT to OP_READ with a new attachment.
        proxyChannel.register(selKey.selector(), SelectionKey.OP_READ
            , new ProxyConnKey(appConn.getAppSrcPort(), false));
        // First registration of the app channel, since ProxyAcceptHandler left it unregistered
        // while the connect was pending.
        SelectionKey appSelKey = appConn.getSocketChannel().register(
            selKey.selector(), SelectionKey.OP_READ
            , new ProxyConnKey(appConn.getAppSrcPort(), true));
        appConn.setSelKey(appSelKey);
      } catch (ClosedChannelException e) {
        e.printStackTrace();
        connected = false;
      }

    } 

    // close
    if (!connected){
        //Need close connection.
        selKey.cancel();
        TcpProxyHelper.closeSocketChannel(proxyChannel);
        TcpProxyHelper.closeSocketChannel(appConn.getSocketChannel());
        // remove takes the same app source port under which ProxyAcceptHandler added the pair.
        mTcpConnManager.remove(connKey);
      
    }
  }
}
