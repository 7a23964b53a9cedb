/*
 * Keeps each proxied TCP session as a pair of app-side and proxy-side connections in a map keyed
 * by app source port. Handlers add pairs, look up either side by port and remove pairs. The loop
 * calls tcpTrimConnectionTimeout on every pass and destroy once at shutdown. The map is a plain
 * HashMap with no locking, so every call must come from one thread.
 */
package net.dorvodex.android.sdk;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

class TcpConnManager {
	private HashMap<Integer, ConnPair> mConnPairMap;
	
	public TcpConnManager() {
        mConnPairMap = new HashMap<Integer, ConnPair>();
	}

	public void add(Integer port, TcpConnection appConn, TcpConnection proxyConn) {
		// Both connections must carry the same app source port as the key; otherwise an
		// IllegalArgumentException is thrown.
		if (!port.equals(appConn.getAppSrcPort()) || !port.equals(proxyConn.getAppSrcPort())) {
			throw new IllegalArgumentException("port not same");
		}

		// A duplicate port replaces the old pair: its two channels are closed and their keys
		// cancelled before the new pair is stored.
		if (mConnPairMap.containsKey(port)) {
			ConnPair connPair = mConnPairMap.get(port);
			TcpProxyHelper.closeSocketChannel(connPair.mAppConn.getSocketChannel());
			TcpProxyHelper.closeSocketChannel(connPair.mProxyConn.getSocketChannel());
			remove(port);
		}

		mConnPairMap.put(port, new ConnPair(appConn, proxyConn));
		showOpenedFDCount();
	}

	public void remove(Integer port) {
		if (mConnPairMap.containsKey(port)) {
			ConnPair pair = mConnPairMap.get(port);
			// remove cancels the selection keys but does not close the channels; callers such as
			// add and the write handler close them first.
			if (pair.mAppConn != null) {
				pair.mAppConn.cancelSelect();
			}
			if (pair.mProxyConn != null) {
				pair.mProxyConn.cancelSelect();
			}
			mConnPairMap.remove(port);
			showOpenedFDCount();
		}
	}

	/**
	 * Throws TcpConnNotExistsException instead of returning null when the port has no pair.
	 */
	public TcpConnection getAppConnByPort(Integer port) throws TcpConnException {
		if (!mConnPairMap.containsKey(port)) {
			throw new TcpConnNotExistsException("No record for src port:" + port);
		}
		return mConnPairMap.get(port).mAppConn;
	}

	public TcpConnection getProxyConnByPort(Integer port) throws TcpConnException {
		if (!mConnPairMap.containsKey(port)) {
			throw new TcpConnNotExistsException("No record for src port:" + port);
		}
		return mConnPairMap.get(port).mProxyConn;
	}

	/**
	 * Check read timeout and prematurely discover dead channels.
	 * Better operation on main loop thread.
	 */
	public void tcpTrimConnectionTimeout() {
		if (mConnPairMap.size() == 0) {
			return;
		}

		boolean discoverDead;
		long now = System.currentTimeMillis();
		Integer appSrcPort;
		ConnPair connPair;

		Iterator<Integer> iterator = mConnPairMap.keySet().iterator();
		while (iterator.hasNext()) {
			discoverDead = false;
			appSrcPort = iterator.next();
			connPair = mConnPairMap.get(appSrcPort);

			//both app & proxy sides have shut down input and are writable: the pair is done
			if (connPair.mAppConn.isInputShutdown() && connPair.mProxyConn.isInputShutdown()
					&& connPair.mAppConn.isWritable() && connPair.mProxyConn.isWritable()) {
				discoverDead = true;
			} else {
				// Otherwise a pair is dropped when either side reports a read timeout; both sides
				// are checked against one shared timestamp.
				if (connPair.mAppConn.isReadTimeout(now) || connPair.mProxyConn.isReadTimeout(now)) {
					discoverDead = true;
				}
			}

			if (discoverDead) {
				Log.debug("[Timeout]:App Src Key:" + appSrcPort
						+ "," + connPair.mAppConn.getSocketChannel().socket().getPort()
						+ "," + connPair.mAppConn.getSocketChannel().socket().getLocalPort()
						+ "," + connPair.mProxyConn.getSocketChannel().socket().getPort()
						+ "," + connPair.mProxyConn.getSocketChannel().socket().getLocalPort());

				connPair.mAppConn.cancelSelect();
				TcpProxyHelper.closeSocketChannel(connPair.mAppConn.getSocketChannel());

				connPair.mProxyConn.cancelSelect();
				TcpProxyHelper.closeSocketChannel(connPair.mProxyConn.getSocketChannel());

				// Deleting through the iterator keeps the keySet walk valid; calling
				// mConnPairMap.remove here would raise ConcurrentModificationException on the next
				// step.
				iterator.remove();
			}
		}
	}

	public void destroy() {
		if (mConnPairMap.size() > 0) {
			Iterator<Integer> iterator = mConnPairMap.keySet().iterator();
			while (iterator.hasNext()) {
				Integer appSrcPort = iterator.next();
				ConnPair connPair = mConnPairMap.get(appSrcPort);

				if (connPair.mAppConn != null) {
					TcpProxyHelper.closeSocketChannel(connPair.mAppConn.getSocketChannel());
					connPair.mAppConn.cancelSelect();
				}

				if (connPair.mProxyConn != null) {
					TcpProxyHelper.closeSocketChannel(connPair.mProxyConn.getSocketChannel());
					connPair.mProxyConn.cancelSelect();
				}

				// in case of
				// java.util.ConcurrentModificationException
				iterator.remove();
			}
		}
		// Setting the map to null makes the manager single-use: any later add, lookup or trim
		// throws NullPointerException.
		mConnPairMap = null;
		showOpenedFDCount();
	}

	/**
	 * Counts the entries under /proc/<pid>/fd, which are this process's open file descriptors, for
	 * logging only; if the directory cannot be listed nothing is logged.
	 */
	private void showOpenedFDCount() {
		String path = File.separator+"proc"+File.separator
				+ android.os.Process.myPid()+File.separator+"fd";

		File file = new File(path);
		if (file.list() != null) {
            Log.debug("Current opend:" + file.list().length);
		}
	}

	private class ConnPair {
		public TcpConnection mAppConn = null;
		public TcpConnection mProxyConn = null;

		public ConnPair(TcpConnection appConn, TcpConnection proxyConn) {
			mAppConn = appConn;
			mProxyConn = proxyConn;
		}
	}
}
