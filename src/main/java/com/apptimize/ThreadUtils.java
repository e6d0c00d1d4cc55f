/*
 * Builds the SDK's fixed-size thread pools and runs tasks so that any RuntimeException is logged
 * instead of propagating to the caller.
 */
package com.apptimize;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The SDK's threads: a pool of named daemon threads, and running a task with what it throws logged. */
final class ThreadUtils {

    private static final int POOL_SIZE = 4;

    private ThreadUtils() {
    }

    static ThreadPoolExecutor newThreadPool(String name, ThreadFactory factory, RejectedExecutionHandler policy) {
        if (factory == null) {
            AtomicInteger count = new AtomicInteger();
            // Without a factory, threads are named after the pool with a counter starting at 1,
            // for example "name-1", and are daemons so they do not keep the JVM alive.
            factory = r -> {
                Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            };
        }
        ThreadPoolExecutor pool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), factory, policy);
        // Core threads also time out after 30 idle seconds. Because the queue is unbounded, the
        // pool stays at 4 threads, and the rejection policy effectively sees only tasks submitted
        // after shutdown.
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    static void run(String tag, Task task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            Logger.error(tag, task.getClass().getSimpleName(), e);
        }
    }
}
