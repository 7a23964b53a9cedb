/*
 * Checked exception with an optional message, used as the base for TcpConnManager lookup failures.
 */
package net.dorvodex.android.sdk;

class TcpConnException extends Exception {
	public TcpConnException() {}
	public TcpConnException(String msg) {super(msg);}

}
