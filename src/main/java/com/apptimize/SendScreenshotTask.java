/*
 * Builds a JSON message with a constant entry, the view hierarchy and the listener's capture id,
 * and sends it through the listener. It then asks the listener to capture the screen with the
 * stored bitmap.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the view hierarchy, then captures the screen.
 */
class SendScreenshotTask extends Task {
  final ImageListener listener;
  final JSONArray viewHierarchy;
  final Activity activity;
  final Bitmap shotBitmap;

  private static final String[] messages = new String[]{
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
  };

  // Strings are stored XOR-obfuscated.
  private static String decode(String encoded) {
    // Each character is XORed with a key chosen by its index modulo 5, cycling through 77, 28, 6,
    // 95 and 31; index 5 starts the cycle again at 77.
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 77;
          break;
        case 1:
          key = 28;
          break;
        case 2:
          key = 6;
          break;
        case 3:
          key = 95;
          break;
        default:
          key = 31;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  /*package*/ SendScreenshotTask(ImageListener listener,
                                 JSONArray viewHierarchy,
                                 Activity activity, Bitmap shotBitmap) {
    this.listener = listener;
    this.viewHierarchy = viewHierarchy;
    this.activity = activity;
    this.shotBitmap = shotBitmap;
  }

  public void run() {
    try {
      JSONObject sendObj = new JSONObject();
      sendObj.put(messages[4], messages[1]);
      sendObj.put(messages[3], viewHierarchy);
      sendObj.put(messages[0], listener.captureId);

      listener.send(sendObj);
    } catch (JSONException err) {
      Logger.logInfo(ImageListener.LOG_TAG, messages[2]);
    }
    listener.captureScreen(activity, shotBitmap, viewHierarchy, false);
  }
}
