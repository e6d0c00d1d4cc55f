/*
 * Holds an activity, an already-taken bitmap and its view-hierarchy JSON. When run, it passes all
 * three to the image listener's captureScreen with the last argument set to false.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;

/**
 * Captures the screen of the activity with the given bitmap and view hierarchy.
 */
class CaptureScreenTask extends Task {
  final ImageListener listener;
  final Activity activity;
  final Bitmap shotBitmap;
  final JSONArray viewHierarchy;

  CaptureScreenTask(ImageListener listener, Activity activity,
                    Bitmap shotBitmap, JSONArray viewHierarchy) {
    this.listener = listener;
    this.activity = activity;
    this.shotBitmap = shotBitmap;
    this.viewHierarchy = viewHierarchy;
  }

  public void run() {
    listener.captureScreen(activity, shotBitmap, viewHierarchy,
        false);
  }
}
