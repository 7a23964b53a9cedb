// Stand-in for the QiYu customer-service SDK (com.qiyukf, obfuscated internals): its named thread pool, as the
// vendored download manager com.qiyukf.basesdk.b.a.a.f creates it.
package com.qiyukf.basesdk.c;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class e implements Executor {
    /** Pool size for I/O work: a few threads, idle ones end after a minute. */
    public static final a b_3 = new a(3, 60);

    private final ThreadPoolExecutor pool;

    public e(final String name, a config, final boolean daemon) {
        final AtomicInteger count = new AtomicInteger();
        pool = new ThreadPoolExecutor(config.threads, config.threads, config.keepAliveSeconds, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, name + "#" + count.incrementAndGet());
                        thread.setDaemon(daemon);
                        return thread;
                    }
                });
        pool.allowCoreThreadTimeOut(true);
    }

    @Override
    public void execute(Runnable task) {
        pool.execute(task);
    }

    /** Size of a pool. */
    public static final class a {
        final int threads;
        final long keepAliveSeconds;

        public a(int threads, long keepAliveSeconds) {
            this.threads = threads;
            this.keepAliveSeconds = keepAliveSeconds;
        }
    }
}
