package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** A user attribute, as the app set it, that the rule names. */
class AttributeValueSource extends ValueSource {
    final String key;

    AttributeValueSource(String key) {
        this.key = key;
    }

    @Override
    Object resolve(ExperimentSnapshotBuilder builder) {
        Map<String, Object> attributes = builder.getAttributes();
        return attributes == null ? null : attributes.get(key);
    }

    @Override
    void writeTo(JSONObject out) throws JSONException {
        out.put("attribute", key);
    }
}
