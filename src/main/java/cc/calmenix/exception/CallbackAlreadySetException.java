package cc.calmenix.exception;

/**
 * Thrown when a task's callback is set a second time.
 */
public final class CallbackAlreadySetException extends RuntimeException {
	public CallbackAlreadySetException() {
		super();
	}
}
