/*
 * Checked exception that carries no message or cause.
 */
package cc.calmenix.exception;

public final class AbortException extends Exception {
	public AbortException() {
		super();
	}
}
