package com.apptimize;

/** A task that runs once after a delay. */
interface DelayedTask {
    void schedule(long delayMs);
}
