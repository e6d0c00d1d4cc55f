package com.apptimize;

import org.json.JSONObject;

/** A configuration value that holds nothing. */
class EmptyConfigValue extends ConfigValue {

    @Override
    public JSONObject toJson() {
        return new JSONObject();
    }
}
