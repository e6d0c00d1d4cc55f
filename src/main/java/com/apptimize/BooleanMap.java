/*
 * Holds string-to-boolean entries in a map that cannot be changed after construction, and converts
 * them to and from org.json objects. fromJson converts the JSON object with JsonMapper.toMap and
 * then passes the result through the copying constructor.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * An immutable map that only contains boolean valued entries.
 */
public class BooleanMap {
    private Map<String, Boolean> values;

    public BooleanMap() {
        this.values = Collections.emptyMap();
    }

    public BooleanMap(Map<String, Boolean> values) {
        // Copies the argument before wrapping it, so later changes to the caller's map do not show
        // through this object.
        this.values = Collections.unmodifiableMap(new HashMap<String, Boolean>(values));
    }

    public static BooleanMap fromJson(JSONObject json) {
        return new BooleanMap(JsonMapper.toMap(json, Boolean.class));
    }

    public JSONObject toJson() {
        return new JSONObject(values);
    }

    public Map<String, Boolean> getValues() {
        return values;
    }
}
