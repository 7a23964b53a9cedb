package cc.calmenix.executor;

/**
 * Execute this method after the real-task got executed
 */
public interface PostExecute {
	/**
	 * Runs after run() returns normally; it is skipped if run() throws.
	 */
	public void postExecute();
}
