package com.apptimize;

/** Runs when the background delay has passed without an activity resuming. */
class BackgroundTimeoutTask extends Task {
    final ActivityTracker3 tracker;

    BackgroundTimeoutTask(ActivityTracker3 tracker) {
        this.tracker = tracker;
    }

    public void run() {
        tracker.notifyBackground();
    }
}
