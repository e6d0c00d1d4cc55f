/*
 * Holds one string and writes it as a one-key JSON object keyed by the runtime class's simple
 * name.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A configuration value that is one string. */
class StringConfigValue extends ConfigValue {

    private final String value;

    StringConfigValue(String value) {
        this.value = value;
    }

    @Override
    public JSONObject toJson() {
        try {
            return new JSONObject().put(getClass().getSimpleName(), value);
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked because toJson declares none.
            throw new IllegalStateException(e);
        }
    }
}
