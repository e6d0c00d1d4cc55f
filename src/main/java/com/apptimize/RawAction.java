package com.apptimize;

import org.json.JSONArray;
import org.json.JSONObject;

/** The whole change object, kept as it came. */
class RawAction extends Experiment {
    RawAction(JSONObject json) {
        super(json);
    }

    @Override
    JSONArray getPath() {
        return null;
    }
}
