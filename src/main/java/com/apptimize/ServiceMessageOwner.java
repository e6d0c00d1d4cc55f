/*
 * Starts a dedicated handler thread whose Messenger receives messages from the bound service.
 * handle reads each message's string payload, parses it as a JSON object and passes it, with the
 * environment, to the dashboard connection.
 */
package com.apptimize;

import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;

import org.json.JSONException;
import org.json.JSONObject;

/** Receives the bound service's messages on its own thread and hands them to the dashboard connection. */
class ServiceMessageOwner {
    static final String TAG = ServiceMessageOwner.class.getSimpleName();
    private static final String key = "";
    final ApptimizeConnection connection;
    final Environment2 environment;
    final Messenger messenger;

    ServiceMessageOwner(ApptimizeConnection connection, Environment2 environment) {
        this.connection = connection;
        this.environment = environment;
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        messenger = new Messenger(new ServiceMessageHandler(this, thread.getLooper()));
    }

    void handle(Message message) {
        try {
            // String.valueOf turns a missing payload into the text "null", which is not a JSON
            // object, so that message ends in the JSONException branch and is only logged.
            connection.handleMessage(new JSONObject(String.valueOf(message.getData().getString(key))), environment);
        } catch (JSONException e) {
            Logger.warn(TAG, "", e);
        }
    }
}
