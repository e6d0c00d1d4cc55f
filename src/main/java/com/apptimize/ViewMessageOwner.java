/*
 * Wraps a handler on the main looper in a Messenger so that messages can be sent to it; each
 * message's string extra is parsed as JSON and routed through the MessageRouter.
 */
package com.apptimize;

import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.json.JSONException;
import org.json.JSONObject;

/** Receives visual-editor messages on the main thread and passes them to the activity tracker. */
class ViewMessageOwner {
    static final String TAG = ViewMessageOwner.class.getSimpleName();
    private static final String key = "";
    final MessageRouter router;
    final Messenger messenger;

    ViewMessageOwner(MessageRouter router) {
        this.router = router;
        messenger = new Messenger(new ViewMessageHandler(this, Looper.getMainLooper()));
    }

    void handle(Message message) {
        try {
            // String.valueOf turns a missing extra into the text null, which fails to parse as an
            // object and ends in the catch below.
            router.route(new JSONObject(String.valueOf(message.getData().getString(key))));
        } catch (JSONException e) {
            // A payload that can't be parsed is logged and dropped.
            Logger.warn(TAG, "", e);
        }
    }
}
