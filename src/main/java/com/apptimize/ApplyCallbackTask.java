package com.apptimize;

/** Applies the changes that ApplyListTask stored to the current activity's views. */
class ApplyCallbackTask extends Task {
    final ApplyListTask task;

    ApplyCallbackTask(ApplyListTask task) {
        this.task = task;
    }

    public void run() {
        task.tracker.attachActivity();
    }
}
