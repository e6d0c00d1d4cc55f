package com.apptimize;

import org.json.JSONObject;

/** Hands the dashboard's visual-editor messages to the activity tracker on the main thread. */
class MessageRouter {
    final ActivityTracker2 tracker;

    MessageRouter(ActivityTracker2 tracker) {
        this.tracker = tracker;
    }

    void route(JSONObject message) {
        if (tracker != null) {
            AppUtils.post(new DispatchMessageTask(this, message));
        }
    }
}
