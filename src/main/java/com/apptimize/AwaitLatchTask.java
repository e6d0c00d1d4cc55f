package com.apptimize;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Waits up to one second for the latch, then clears the holder's reference
 * to it if it is still the current one.
 */
class AwaitLatchTask extends Task {
  final LatchHolder holder;
  final CountDownLatch latch;

  AwaitLatchTask(LatchHolder holder, CountDownLatch latch) {
    this.holder = holder;
    this.latch = latch;
  }

  public void run() {
    try {
      holder.prepare();
      // The result of the wait is ignored.
      latch.await(1L, TimeUnit.SECONDS);
      holder.currentLatch.compareAndSet(latch, null);
    } catch (InterruptedException ignored) {
      Thread.currentThread().interrupt();
    }
  }
}
