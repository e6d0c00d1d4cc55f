package com.apptimize;

import org.json.JSONObject;

/** A configuration value kept as the JSON it came in. */
class JsonConfigValue extends ConfigValue {

    private final JSONObject json;

    JsonConfigValue(JSONObject json) {
        this.json = json;
    }

    @Override
    public JSONObject toJson() {
        return json;
    }
}
