package com.apptimize;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/** What the SDK's pool does with work it can't take: run it on the caller's thread unless the pool is shut down. */
class ThreadPoolPolicy implements RejectedExecutionHandler {

    @Override
    public void rejectedExecution(Runnable task, ThreadPoolExecutor pool) {
        if (!pool.isShutdown()) {
            task.run();
        }
    }
}
