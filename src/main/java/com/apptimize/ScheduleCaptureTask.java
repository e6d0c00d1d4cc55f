/*
 * Queues a new ScheduleTask, built from this task, on the ApptimizeState scheduler; the listener
 * field is carried along but not used by run.
 */
package com.apptimize;

/**
 * Schedules a ScheduleTask on the given scheduler.
 */
class ScheduleCaptureTask extends Task {
  final ImageListener listener;
  final ApptimizeState scheduler;

  ScheduleCaptureTask(ImageListener listener, ApptimizeState scheduler) {
    this.listener = listener;
    this.scheduler = scheduler;
  }

  public void run() {
    scheduler.schedule(new ScheduleTask(this));
  }
}
