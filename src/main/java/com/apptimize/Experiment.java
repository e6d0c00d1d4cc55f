package com.apptimize;

import org.json.JSONArray;
import org.json.JSONObject;

/** One part of a variant's visual change, read from its JSON. */
abstract class Experiment {
    static boolean skipCheck;
    static final String ID = "id";
    static final String TYPE = "type";
    static final String KEY = "key";
    static final String VALUE = "value";
    static final String PATH = "path";
    final JSONObject json;

    Experiment(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    long getId() {
        return json.optLong(ID);
    }

    String getType() {
        return json.optString(TYPE);
    }

    /** The view-path parts that lead to the changed view, or null when it changes no view. */
    JSONArray getPath() {
        return json.optJSONArray(PATH);
    }
}
