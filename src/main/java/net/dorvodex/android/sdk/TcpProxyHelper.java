/*
 * Holds the proxy's fixed ports, buffer size and idle timeout, plus quiet close helpers. The
 * helpers skip null or already closed objects and swallow close errors, so cleanup paths can call
 * them without checks.
 */
package net.dorvodex.android.sdk;

import java.io.IOException;
import java.net.Socket;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

class TcpProxyHelper {
	public static final Integer TCP_REJECT_PORT = 63871;
	public static final Integer TCP_PROXY_PORT = 63872;
	public static final Integer TCP_BUF_SIZE = 512;

	/**
	 * 1 * 60 * 1000 = 60000 ms, so one minute with no traffic makes isReadTimeout true.
	 */
	public static final long TC_INPUT_IDLE_TIME = 1 * 60 * 1000; // time unit:
	// milliseconds

	public static void closeSocket(Socket sk) {
		if (sk != null && !sk.isClosed()){
			try {
				sk.close();
			} catch (IOException e) {}
		}
	}

	public static void closeServerSocketChannel(ServerSocketChannel ssc) {
		if (ssc != null) {
			// Closes the socket, then the channel, each in its own try, so a failure on one still
			// attempts the other.
			try {
				ssc.socket().close();
			} catch (IOException e) {}
			try {
				ssc.close();
			} catch (IOException e) {}
		}
	}

	public static void closeSocketChannel(SocketChannel sc) {
		if (sc != null) {
			try {
				sc.socket().close();
			} catch (Exception e) {}

			try {
				sc.close();
			} catch (Exception e) {}
		}
	}

	public static void closeSelector(Selector selector) {
		if (selector != null && selector.isOpen()) {
			try {
				selector.close();
			} catch (Exception e) {}
		}
	}
}
