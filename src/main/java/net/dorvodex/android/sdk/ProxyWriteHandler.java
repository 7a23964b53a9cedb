/*
 * Handles a write-ready key. It finds both connections of the pair from the key's attachment and
 * flushes the writing side's pending output cache. Once the cache is empty it switches the channel
 * back to read interest. If both sides have shut down input and the peer is writable, or if an I/O
 * error occurs, it closes both channels and drops the pair.
 */
package net.dorvodex.android.sdk;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

class ProxyWriteHandler implements SelectionKeyHandler {

	private TcpConnManager mTcpConnManager = null;

	public ProxyWriteHandler(TcpConnManager connManager) {
		mTcpConnManager = connManager;
	}

	@Override
	public void handleSelectionKey(SelectionKey selKey) {
		SocketChannel wrChan = (SocketChannel) selKey.channel();
		// The attachment says which side this channel is: true means the proxy-side connection,
		// otherwise the app side. connectionKey is the app source port, used for both lookups.
		Boolean isProxyConn = ((ProxyConnKey)selKey.attachment()).isProxyConnKey();
		Integer appSrcPort = ((ProxyConnKey)selKey.attachment()).connectionKey();

		TcpConnection wrConn;
		TcpConnection peerConn;
		try {
			if (isProxyConn) {
				wrConn = mTcpConnManager.getProxyConnByPort(appSrcPort);
				peerConn = mTcpConnManager.getAppConnByPort(appSrcPort);
			} else {
				wrConn = mTcpConnManager.getAppConnByPort(appSrcPort);
				peerConn = mTcpConnManager.getProxyConnByPort(appSrcPort);
			}
		} catch (TcpConnException e) {
			e.printStackTrace();
			selKey.cancel();
			TcpProxyHelper.closeSocketChannel(wrChan);
			return;
		}

		ByteBuffer cachedBuf = wrConn.getOutputCache();
		boolean hasError = false;
		boolean connFinish = false;
		try {
			if (cachedBuf.hasRemaining()) {
				wrConn.addWriteBytes(wrChan.write(cachedBuf));
				// After a partial write the key keeps write interest and returns, so the rest is
				// flushed on a later write-ready event.
				if (cachedBuf.hasRemaining()) {
					return;
				}
			}

			wrConn.setWritable(true);
			if (wrConn.isInputShutdown() && peerConn.isInputShutdown() && peerConn.isWritable()) {
				//input from wrConn & peerConn finish
				connFinish = true;
			} else {
				// Registering again on the same selector replaces the key's interest set with
				// OP_READ alone, dropping write interest now that the cache is drained.
				wrChan.register(selKey.selector(), SelectionKey.OP_READ, selKey.attachment());
			}
		} catch (IOException e) {
			e.printStackTrace();
			hasError = true;
		} finally {
			if (hasError || connFinish) {
				TcpProxyHelper.closeSocketChannel(wrChan);
				TcpProxyHelper.closeSocketChannel(peerConn.getSocketChannel());
				mTcpConnManager.remove(appSrcPort);
			}
		}
	}	
}
