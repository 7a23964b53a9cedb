/*
 * Runs the wrapped task between its optional preExecute and postExecute hooks, then starts
 * SerialExecutor's next task.
 */
package cc.calmenix.executor;

/**
 * Wrap the real task and execute with SerialExecutor
 */
final class SerialTask implements Runnable {
	
	private SerialExecutor serialExecutor;
	private Runnable _real_task_;

	SerialTask(SerialExecutor executor, Runnable r) {
		this.serialExecutor = executor;
		_real_task_ = r;
	}

	public final void run() {
		try {
			if (_real_task_ instanceof PreExecute) {
				((PreExecute)_real_task_).preExecute();
			}
			_real_task_.run();
			
			if (_real_task_ instanceof PostExecute) {
				((PostExecute)_real_task_).postExecute();
			}
		} finally {
			// In finally, so a throwing task or hook still releases the next queued task instead
			// of stalling the queue.
			serialExecutor.scheduleNext();
		}
	}
}
