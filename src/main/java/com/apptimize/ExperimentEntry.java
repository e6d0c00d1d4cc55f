/*
 * Holds one resolved value for a key: its type, the value and whether the default is used. getKey
 * builds the lookup key from the type and name, and getData renders the entry as JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A value that a variant gives the key of a dynamic variable or a code block. */
public class ExperimentEntry extends StringUtil {

    final String name;
    private final String type;
    private final Object value;
    private final boolean usesDefault;

    ExperimentEntry(String name, String type, Object value, boolean usesDefault) {
        this.name = name;
        this.type = type;
        this.value = value;
        this.usesDefault = usesDefault;
    }

    /**
     * joinKey from StringUtil combines the type and the name, with null in the middle slot, so
     * entries with the same type and name get the same key.
     */
    String getKey() {
        return joinKey(type, null, name);
    }

    public String getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }

    public boolean usesDefault() {
        return usesDefault;
    }

    /**
     * putOpt leaves out type and value when they are null, so the JSON then lacks those keys,
     * while name and usesDefault go in with put.
     */
    JSONObject getData() throws JSONException {
        return new JSONObject().put("name", name).putOpt("type", type).putOpt("value", value)
                .put("usesDefault", usesDefault);
    }
}
