/*
 * Thread factory that names threads "InnerThread #n", with n counting up from 1 in each factory.
 */
package cc.calmenix.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The ThreadFactory for tasks of thread-pool
 */
final class NamedThreadFactory implements ThreadFactory {
    /**
     * Atomic, so concurrent newThread calls never get the same number.
     */
    private final AtomicInteger threadCount = new AtomicInteger(1);

    NamedThreadFactory(TaskManager taskManager) {
    }

    public final Thread newThread(Runnable r) {
        return new Thread(r, "InnerThread #" + threadCount.getAndIncrement());
    }
};
