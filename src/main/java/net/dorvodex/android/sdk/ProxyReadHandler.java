/*
 * Forwards bytes between the two channels of a proxied pair when one of them becomes readable. It
 * finds the reading side and its peer from the app source port and side flag in the key's
 * attachment. A read happens only when the peer reports writable, and a partial write caches the
 * rest on the peer and registers it for OP_WRITE. End of stream shuts the peer's output, and the
 * pair is closed and removed once the peer's input is also shut and the reading side is writable.
 */
package net.dorvodex.android.sdk;

import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

class ProxyReadHandler implements SelectionKeyHandler {

  /** TcpConnectionManager instance. */
  private TcpConnManager mTcpConnManager;

  /** ByteBuffer for read operation. */
  private ByteBuffer mReadBuf;

  /**
   * Constructor.
   *
   * @param tcpConnectionManager TcpConnectionManager instance
   */
  public ProxyReadHandler(TcpConnManager tcpConnectionManager) {
    mTcpConnManager = tcpConnectionManager;
    // One direct buffer of TCP_BUF_SIZE serves every read; it is cleared before each read and
    // drained into the peer, or the leftover is cached, before the call ends.
    mReadBuf = ByteBuffer.allocateDirect(TcpProxyHelper.TCP_BUF_SIZE);
  }

  /** {@inheritDoc} */
  @Override
  public void handleSelectionKey(SelectionKey selKey) {
    SocketChannel readChannel = (SocketChannel) selKey.channel();
    Integer appSrcPort = ((ProxyConnKey) selKey.attachment()).connectionKey();
    Boolean isAppConn = ((ProxyConnKey) selKey.attachment()).isAppConnKey();

    TcpConnection readConn = null;
    TcpConnection peerConn = null;
    try {
      // The side flag picks the connection that was read from, and the other one becomes the peer.
      if (isAppConn) {
        readConn = mTcpConnManager.getAppConnByPort(appSrcPort);
        peerConn = mTcpConnManager.getProxyConnByPort(appSrcPort);
      } else {
        readConn = mTcpConnManager.getProxyConnByPort(appSrcPort);
        peerConn = mTcpConnManager.getAppConnByPort(appSrcPort);
      }
    } catch (TcpConnException e) {
      e.printStackTrace();
      selKey.cancel();
      TcpProxyHelper.closeSocketChannel(readChannel);
      return;
    }

    boolean peerWritable = peerConn.isWritable();
    // When the peer is not writable nothing is read, so the data waits in the socket.
    if (peerWritable) {
      //Only can read if peer connection is writable.
      mReadBuf.clear();
      boolean error = false;
      int rdCount = 0;
      try {
        rdCount = readChannel.read(mReadBuf);
      } catch (Exception e) {
          e.printStackTrace();
        error = true;
      }

      // A failed read closes both channels and removes the pair.
      if (error) {
        TcpProxyHelper.closeSocketChannel(readChannel);
        TcpProxyHelper.closeSocketChannel(peerConn.getSocketChannel());
        mTcpConnManager.remove(appSrcPort);
        return;
      }

      if (rdCount > 0) {
          // flip limits the buffer to the bytes just read, for the write below.
          mReadBuf.flip();
          readConn.addReadBytes(rdCount);
          
          try {
              SocketChannel peerSc = peerConn.getSocketChannel();
              int wrCount = peerSc.write(mReadBuf);
              peerConn.addWriteBytes(wrCount);

              // Example: 8192 bytes read and 5000 written leave 3192 bytes from the buffer's
              // position onward, and these are cached on the peer.
              if (wrCount < rdCount) {
                //Only write part data.
                peerConn.incWaitCount();
                peerConn.cacheOutputData(mReadBuf);
                // The peer waits for OP_WRITE to flush its cache, and reads from it go on only
                // while readConn is writable.
                int peerSelOps = SelectionKey.OP_WRITE;
                if (readConn.isWritable()) {
                    peerSelOps |= SelectionKey.OP_READ;
                }
                //register append write op.
                peerSc.register(selKey.selector(), peerSelOps
                          , new ProxyConnKey(appSrcPort, !isAppConn));
              }
          } catch (Exception e) {
              e.printStackTrace();
              error = true;
          } finally {
              if (error) {
                TcpProxyHelper.closeSocketChannel(readChannel);
                TcpProxyHelper.closeSocketChannel(peerConn.getSocketChannel());
                mTcpConnManager.remove(appSrcPort);
                return;
              }
          }        
      } else {
        //Any error or connection close normally.
        Log.debug("handleSelectionKey: Read count:" + rdCount
                         + readConn + ", peer:" + peerConn);
        // A negative count marks end of stream on the reading side; a count of 0 changes nothing.
        if (rdCount < 0) {
          //Will not read any data from the connection.
          readConn.setInputShutdown();

          //Cancel self if read op changed.
          boolean selfCancel = readConn.isWritable();
          // The key is cancelled only when readConn reports writable; otherwise it stays
          // registered.
          if (selfCancel) {
            selKey.cancel();
          }
          
          //shutdown peer output stream.
          peerConn.shutdownOutputStream();
          //peer connection input shutdown and self output also closed.
          if (peerConn.isInputShutdown() && readConn.isWritable()) {
            // Peer input is already shut and this side is writable, so the whole pair is closed
            // and removed.
            TcpProxyHelper.closeSocketChannel(readChannel);
            TcpProxyHelper.closeSocketChannel(peerConn.getSocketChannel());
            mTcpConnManager.remove(appSrcPort);
            return;
          }
        }
      }
    }
  }
}
