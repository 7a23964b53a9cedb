/*
 * Checked base exception for proxy setup failures; subclasses narrow the cause.
 */
package net.dorvodex.android.sdk;

class TcpProxyException extends Exception {
	public TcpProxyException() {
		super();
	}

	public TcpProxyException(String msg) {
		super(msg);
	}
}
