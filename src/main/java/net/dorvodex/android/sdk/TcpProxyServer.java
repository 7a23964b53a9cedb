/*
 * Binds two local ports on the tunnel address, then hands a selector that watches the proxy port
 * to a background loop. startProxy binds the reject socket first and the non-blocking proxy server
 * channel second; if the second fails, it closes the first. If opening the selector or registering
 * the channel fails, stopProxy closes both. On success, a ProxyServerLoop is built from the
 * selector and the VPN service and started, so setVpnServiceInstance must be called before
 * startProxy for the loop to receive the service. stopProxy stops the loop, closes both sockets
 * and drops the service reference.
 */
package net.dorvodex.android.sdk;

import android.net.VpnService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SelectionKey;

class TcpProxyServer {

	private ProxyServerLoop mRunLoop;

	private String mStrTunIpAddr = null;
	private Socket mTcpRejectSock = null; // hold port 63871
	private ServerSocketChannel mTcpProxySockChan = null; // hold port 63872
	private Selector mSelector = null;
	private VpnService mVpnService = null;

	public TcpProxyServer(String tunIpAddr) {
		mStrTunIpAddr = tunIpAddr;
	}

	public void setVpnServiceInstance(VpnService vpnService) {
		mVpnService = vpnService;
	}

	public void startProxy() throws TcpProxyException {

		boolean hasError = false;

		Log.debug("starting server port...");

		prepareRejectSocket();
		try {
			prepareProxySocket();
		} catch (TcpProxyException e) {
			TcpProxyHelper.closeSocket(mTcpRejectSock);
			throw e;
		}

		try {

			mSelector = Selector.open();

			ProxyConnKey proxyConnKey = new ProxyConnKey(
					TcpProxyHelper.TCP_PROXY_PORT, false);
			// Only accept events are watched, with the key object attached; register needs a
			// non-blocking channel, which is why prepareProxySocket configures one first.
			mTcpProxySockChan.register(mSelector, SelectionKey.OP_ACCEPT,
					proxyConnKey);
		} catch (IOException e) {
			hasError = true;
			throw new SelectorOpenException(e.getMessage());
		} finally {
			// The finally also runs after the throw, so a failed selector still leads to cleanup
			// before the exception propagates.
			if (hasError) {
				stopProxy();
			} else {
				Log.debug("starting server loop...");
				mRunLoop = new ProxyServerLoop(mSelector, mVpnService);
				mRunLoop.start();
			}
		}

	}

	public void stopProxy() {
		if (mRunLoop != null) {
			mRunLoop.stop();
		}

		Log.debug("try to close SocketChannels");

		TcpProxyHelper.closeServerSocketChannel(mTcpProxySockChan);
		TcpProxyHelper.closeSocket(mTcpRejectSock);

		mVpnService = null;
	}

	private void prepareRejectSocket() throws TcpProxyException {

		boolean succeed = false;

		mTcpRejectSock = new Socket();

		try {
			// Reuse-address must be set before bind to take effect.
			mTcpRejectSock.setReuseAddress(true);
			mTcpRejectSock.bind(new InetSocketAddress(mStrTunIpAddr,
					TcpProxyHelper.TCP_REJECT_PORT));
			succeed = true;
		} catch (SocketException e) {
			throw new SockOptionException(e.getMessage());
		} catch (IOException e) {
			throw new TcpProxyPortInUseException(e.getMessage());
		} finally {
			if (!succeed) {
				TcpProxyHelper.closeSocket(mTcpRejectSock);
			}
		}
	}

	private void prepareProxySocket() throws TcpProxyException {
		boolean succeed = false;
		try {
			mTcpProxySockChan = ServerSocketChannel.open();
		} catch (IOException e) {
			throw new TcpProxyException(e.getMessage());
		}

		// socket
		try {
			try {
				mTcpProxySockChan.socket().setReuseAddress(true);
				mTcpProxySockChan
						.socket()
						.bind(new InetSocketAddress(mStrTunIpAddr,
								TcpProxyHelper.TCP_PROXY_PORT));
				mTcpProxySockChan.configureBlocking(false);

				succeed = true;
			} catch (SocketException e) {
				// On a SocketException the channel is closed and one fresh attempt is made; if
				// that also fails, the first exception's message is reported.
				TcpProxyHelper.closeServerSocketChannel(mTcpProxySockChan);

				try {
					mTcpProxySockChan = ServerSocketChannel.open();

					mTcpProxySockChan.socket().setReuseAddress(true);
					mTcpProxySockChan
							.socket()
							.bind(new InetSocketAddress(mStrTunIpAddr,
									TcpProxyHelper.TCP_PROXY_PORT));
					mTcpProxySockChan.configureBlocking(false);
				} catch (IOException e1) {
					System.err.println(e1.getMessage());
					throw new SockOptionException(e.getMessage());
				}

				succeed = true;
			} catch (IOException e) {
				throw new TcpProxyPortInUseException(e.getMessage());
			}
		} finally {
			// Closes whichever channel is current when a failure path throws, including the
			// replacement from a failed retry.
			if (!succeed) {
				TcpProxyHelper.closeServerSocketChannel(mTcpProxySockChan);
			}
		}
	}
}
