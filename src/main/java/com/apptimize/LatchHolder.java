package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/** Holds the latch that a wait in progress is on, so that another thread can release it. */
class LatchHolder {
    final AtomicReference<CountDownLatch> currentLatch = new AtomicReference<>();

    /** Makes the awaited latch the current one before the wait. */
    void prepare() {
        currentLatch.compareAndSet(null, new CountDownLatch(1));
    }
}
