package cc.calmenix.executor;

/**
 * Wrapper of the real task to be executed in ThreadPool
 * This wrapper records the key of the real task to unique mode
 */
final class TaskWrapper implements Runnable {
	private TaskManager manager;
	private Runnable _real_task_;  // Hold the real task
	private String key;
	/**
	 * key is empty for tasks that don't implement UniqueTask.
	 */
	public TaskWrapper(TaskManager manager, Runnable r, String key) {
		this.manager = manager;
		this._real_task_ = r;
		this.key = key;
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
			// In finally so the key is freed even when the task throws; otherwise that key is
			// refused forever.
			manager.removeUniqueKey(key);
		}
	}
}
