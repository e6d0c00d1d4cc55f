package com.apptimize;

/**
 * Records the clock time on the owner, then runs the wrapped task.
 */
class TimestampedRunnable extends Task {
  final ClockedRunner owner;
  final ApptimizeClock apptimizeClock;
  final Task runnable;

  TimestampedRunnable(ClockedRunner owner, ApptimizeClock apptimizeClock,
                      Task runnable) {
    super();
    this.owner = owner;
    this.apptimizeClock = apptimizeClock;
    this.runnable = runnable;
  }

  public void run() {
    synchronized (owner) {
      owner.lastRunTime = apptimizeClock.now();
    }
    runnable.run();
  }
}
