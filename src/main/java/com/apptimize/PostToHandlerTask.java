package com.apptimize;

/**
 * Hands a ForwardingTask for the runnable to the WorkRunner.
 */
class PostToHandlerTask extends Task {
  final ApptimizeState state;
  final Task runnable;

  PostToHandlerTask(ApptimizeState state, Task runnable) {
    this.state = state;
    this.runnable = runnable;
  }

  public void run() {
    WorkRunner.run(ApptimizeState.LOG_TAG,
        new ForwardingTask(this));
  }
}
