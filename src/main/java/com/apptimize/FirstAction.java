package com.apptimize;

import org.json.JSONArray;
import org.json.JSONObject;

/** The leading entry of a change list that names the change without a view. */
class FirstAction extends Experiment {
    FirstAction(JSONObject json) {
        super(json);
    }

    static boolean isValid(JSONObject json) {
        return json != null && json.has(ID) && !json.has(PATH);
    }

    @Override
    JSONArray getPath() {
        return null;
    }
}
