/*
 * Builds the JSON object that describes one registered variable: its name and nested type come
 * from VariableUtils, its type and default value from the caller, and the connection is kept on
 * the object.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A registered variable as the dashboard lists it: name, type and default value. */
class VariableJson extends JSONObject {
    private static final String[] strings = {"", "", "", ""};
    final ApptimizeConnection connection;

    VariableJson(ApptimizeConnection connection, ApptimizeVar variable, String type, Object defaultValue) throws JSONException {
        this.connection = connection;
        put(strings[0], VariableUtils.getName(variable));
        put(strings[1], type);
        put(strings[2], VariableUtils.getNestedType(variable));
        // org.json drops a key put with a null value, so JSONObject.NULL keeps the default's entry
        // present.
        put(strings[3], defaultValue == null ? JSONObject.NULL : defaultValue);
    }
}
