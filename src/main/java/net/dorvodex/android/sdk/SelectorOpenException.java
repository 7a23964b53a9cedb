/*
 * Subtype of TcpProxyException that adds no state, only constructors with and without a message.
 */
package net.dorvodex.android.sdk;

class SelectorOpenException extends TcpProxyException {
	public SelectorOpenException() {}
	public SelectorOpenException(String msg) {super(msg);}
}
