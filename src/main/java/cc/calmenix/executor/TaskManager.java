package cc.calmenix.executor;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import cc.calmenix.util.DebugLog;

/**
 * The thread-pool for background task
 * Tasks run either one after another (executeSerial) or in the pool (executeTask).
 * In the pool, a task which implemented the interface of UniqueTask will never run twice at once:
 * 1. The key returned by UniqueTask.getKey() identifies the task;
 * 2. A task whose key is still outstanding will be ignored;
 */
public final class TaskManager {

	private final ThreadFactory threadFactory = new NamedThreadFactory(this);
	/**
	 * The pool grows past 10 threads only when these 15 slots are full; with 128 busy threads and
	 * a full queue, execute() throws RejectedExecutionException.
	 */
	private final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(15);
	/**
	 * Threads above the core size exit after 1 second idle.
	 */
	private final Executor threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, workQueue, threadFactory);
	/**
	 * Serial tasks share this pool, competing for its threads and queue slots.
	 */
	private final SerialExecutor serialExecutor = new SerialExecutor(threadPool);
	private final HashMap<String, Runnable> uniqueTasks = new HashMap<String, Runnable>();
	
    /**
     * Compile-time constants, so using them in the field initializers above is valid.
     */
    private static final int CORE_POOL_SIZE = 10;
    private static final int MAX_POOL_SIZE = 128;
    private static final int KEEP_ALIVE = 1;
    private static TaskManager instance = null;
	
	private TaskManager(){
	}
	
	public static synchronized TaskManager getInstance() {
		if(instance==null)
			instance = new TaskManager();
		return instance;
	}
	
	/**
	 * Called by TaskWrapper once its task completed
	 */
	synchronized void removeUniqueKey(String key) {
		new StringBuilder("#2197 remove key:").append(key);
		DebugLog.debug();
		// Common-mode tasks carry an empty key, which leaves the map untouched.
		if (!TextUtils.isEmpty(key))
			uniqueTasks.remove(key);
	}

	/**
	 * Task should implement "Runnable" or its subclass
	 */
	public final void executeSerial(Runnable r) {
		// Not synchronized, and UniqueTask keys are ignored here.
		serialExecutor.execute(r);
	}
	
	/**
	 * Task should implement "Runnable" or its subclass
	 */
	public final synchronized void executeTask(Runnable r) {
		String key = "";
		boolean unique_mode = (r instanceof UniqueTask);
		if (unique_mode) {
			key = ((UniqueTask)r).getKey();
			// A task whose key is still pending or running is dropped, not queued.
			if(uniqueTasks.containsKey(key)) {
				new StringBuilder("#2197 Task:").append(key).append(" already exists");
				DebugLog.debug();
				return;
			}
			new StringBuilder("#2197 class:").append(r.getClass().getSimpleName())
					.append(" execute in unique mode");
			DebugLog.debug();
		} else {
			new StringBuilder("#2197 class:").append(r.getClass().getSimpleName())
					.append(" execute in common mode");
			DebugLog.debug();
		}

		TaskWrapper taskWrapper = new TaskWrapper(this, r, key);
		if (unique_mode) {
			// Registered under the lock before the pool sees it, so a second call with the same
			// key is refused even before the first starts.
			uniqueTasks.put(key, taskWrapper);
		}
		threadPool.execute(taskWrapper);
	}
}
