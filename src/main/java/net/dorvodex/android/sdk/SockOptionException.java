/*
 * Subtype of TcpProxyException that adds no state, only constructors with and without a message.
 */
package net.dorvodex.android.sdk;

class SockOptionException extends TcpProxyException {
	public SockOptionException() {}
	public SockOptionException(String msg) {super(msg);}
}
