/*
 * Raised when binding a proxy address fails with a plain IOException.
 */
package net.dorvodex.android.sdk;

class TcpProxyPortInUseException extends TcpProxyException {
	public TcpProxyPortInUseException() {
		super();
	}

	public TcpProxyPortInUseException(String msg) {
		super(msg);
	}
}
