package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** An entry whose value is a list or map holding values of a nested type. */
public class ValueEntry extends ExperimentEntry {

    private final String nestedType;

    ValueEntry(String name, String type, String nestedType, Object value, boolean usesDefault) {
        super(name, type, value, usesDefault);
        this.nestedType = nestedType;
    }

    public String getNestedType() {
        return nestedType;
    }

    @Override
    String getKey() {
        return joinKey(getType(), nestedType, name);
    }

    @Override
    JSONObject getData() throws JSONException {
        return super.getData().put("nestedType", nestedType);
    }
}
