package cc.calmenix.executor;

/**
 * Execute this method before the real-task got executed
 */
public interface PreExecute {
	/**
	 * Runs on the worker thread just before run(); if it throws, run() is skipped.
	 */
	public void preExecute();
}
