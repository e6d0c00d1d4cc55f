/*
 * Pulls the pending node list from the tracker's node source. If the validator does not report
 * that list as cached, the task logs at debug level and stops. Otherwise it writes the list into
 * the node store and, when applyImmediately is set, queues an ApplyCallbackTask on the UI
 * scheduler.
 */
package com.apptimize;

import java.util.List;

/**
 * Applies the tracker's current node list if it passes the check, and
 * optionally schedules a callback afterwards.
 */
class ApplyListTask extends Task {
  final ActivityTracker2 tracker;
  final boolean applyImmediately;

  private static final String logMessage = decode("");

  // Strings are stored XOR-obfuscated.
  private static String decode(String encoded) {
    // Each character is XORed with a key picked by its index modulo 5, so index 7 uses the third
    // key, 103. Running the result through the same keys again restores the input.
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 75;
          break;
        case 1:
          key = 73;
          break;
        case 2:
          key = 103;
          break;
        case 3:
          key = 95;
          break;
        default:
          key = 69;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  ApplyListTask(ActivityTracker2 tracker, boolean applyImmediately) {
    this.tracker = tracker;
    this.applyImmediately = applyImmediately;
  }

  @Override
  public void run() {
    List nodes = tracker.nodeSource.getPendingEvents();
    if (!tracker.validator.isCached(nodes)) {
      Logger.logDebug(ActivityTracker2.LOG_TAG, logMessage);
      return;
    }

    tracker.nodeStore.update(nodes);

    if (applyImmediately) {
      ApplyCallbackTask callback = new ApplyCallbackTask(this);
      tracker.uiScheduler.schedule(callback);
    }
  }
}
