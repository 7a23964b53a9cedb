package cc.calmenix.executor;

/**
 * The Task which aiming to execute in single mode
 */
public interface UniqueTask {
	/**
	 * Each task should return an identify-string as it's name to detect the uniqueness.
	 */
	public String getKey();
}
