package com.apptimize;

import org.json.JSONObject;

/** Sets one property of the views its path leads to. */
class StepAction extends Experiment {
    StepAction(JSONObject json) {
        super(json);
    }

    String getKey() {
        return json.optString(KEY);
    }

    Object getValue() {
        return json.opt(VALUE);
    }
}
