package com.apptimize;

import java.util.concurrent.ExecutorService;

/** Runs its tasks one after another on an executor. */
class WorkQueue {
    /** Where session reports are posted. */
    static final WorkQueue SESSION = new WorkQueue(ExecutorHolder.singleExecutor);

    private final ExecutorService executor;

    WorkQueue(ExecutorService executor) {
        this.executor = executor;
    }

    void enqueue(Task task) {
        executor.execute(task);
    }
}
