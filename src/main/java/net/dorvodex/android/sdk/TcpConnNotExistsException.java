/*
 * Subtype of TcpConnException that TcpConnManager lookups throw when no pair is stored for the
 * port.
 */
package net.dorvodex.android.sdk;

class TcpConnNotExistsException extends TcpConnException {
	public TcpConnNotExistsException() {}
	public TcpConnNotExistsException(String msg) {super(msg);}
}
