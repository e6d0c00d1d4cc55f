/*
 * Wraps a Task so that this object keeps at most one run pending on the ScheduledExecutorService.
 * Each schedule call cancels the previous future before queuing a new one after delayMs.
 */
package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** A task run on the scheduler when asked; scheduling it again replaces the pending run. */
class ImmediateTask implements DelayedTask {

    private final ScheduledExecutorService executor;
    private final Task task;
    private ScheduledFuture<?> pending;

    ImmediateTask(ScheduledExecutorService executor, Task task) {
        this.executor = executor;
        this.task = task;
    }

    @Override
    public synchronized void schedule(long delayMs) {
        cancel();
        pending = executor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    synchronized void cancel() {
        if (pending != null) {
            // cancel(false) lets a run already in progress finish; only a run that has not started
            // is dropped.
            pending.cancel(false);
            pending = null;
        }
    }
}
