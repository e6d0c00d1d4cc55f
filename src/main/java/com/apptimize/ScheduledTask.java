package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;

/** A task that runs once its delay has passed, counted from when it was made. */
class ScheduledTask extends ImmediateTask {

    ScheduledTask(ScheduledExecutorService executor, Task task, Long delayMs, TimeSource timeSource) {
        super(executor, task);
        schedule(delayMs == null ? 0L : delayMs);
    }
}
