/*
 * Deferred delivery of one editor message: when run, it applies the JSON message to the tracker
 * that the router holds.
 */
package com.apptimize;

import org.json.JSONObject;

/**
 * Passes a message to the activity tracker.
 */
class DispatchMessageTask extends Task {
  final MessageRouter router;
  final JSONObject message;

  DispatchMessageTask(MessageRouter router, JSONObject message) {
    this.router = router;
    this.message = message;
  }

  public void run() {
    ActivityTracker2.applyEditorMessage(router.tracker, message);
  }
}
