package cc.calmenix.exception;

/**
 * Thrown when a task is used in a state that does not allow the call.
 */
public final class TaskStateException extends RuntimeException {
	public TaskStateException(String message) {
		super(message);
	}
}
