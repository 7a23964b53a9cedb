/*
 * Runs tasks one at a time, in submission order, on another executor: each one is wrapped in a
 * SerialTask that calls scheduleNext when it ends.
 */
package cc.calmenix.executor;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Implement the "serial" mode of tasks submit
 */
public final class SerialExecutor implements Executor {
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
    private Runnable current;
    private Executor executor;

    public SerialExecutor(Executor threadPool) {
        this.executor = threadPool;
    }

    synchronized void scheduleNext() {
        if ((current = tasks.poll()) != null) {
            executor.execute(current);
        }
    }

    @Override
    public synchronized void execute(Runnable r) {
        tasks.offer( new SerialTask(this, r) );
        // current is null only when no task is running, so only a submission to an idle executor
        // starts the chain.
        if (current == null) {
            scheduleNext();
        }
    }
}
