package com.apptimize;

import android.app.Activity;

/**
 * Starts the screen capture for the given activity.
 */
class ActivityTask extends Task {
  final ImageListener listener;
  final Activity activity;

  ActivityTask(ImageListener listener, Activity activity) {
    this.listener = listener;
    this.activity = activity;
  }

  public void run() {
    listener.captureScreen(activity);
  }
}
