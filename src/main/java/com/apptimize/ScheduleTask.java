package com.apptimize;

import android.app.Activity;

/** Captures the current activity's screen for the listener that asked for it. */
class ScheduleTask extends Task {
    final ScheduleCaptureTask capture;

    ScheduleTask(ScheduleCaptureTask capture) {
        this.capture = capture;
    }

    public void run() {
        Activity activity = capture.scheduler.getActivity();
        if (activity != null) {
            new ActivityTask(capture.listener, activity).run();
        }
    }
}
