package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** A device property, such as the OS or app version, that the rule names. */
class PropertyValueSource extends ValueSource {
    final String key;

    PropertyValueSource(String key) {
        this.key = key;
    }

    @Override
    Object resolve(ExperimentSnapshotBuilder builder) {
        Map<String, Object> properties = builder.getRuntimeProperties();
        return properties == null ? null : properties.get(key);
    }

    @Override
    void writeTo(JSONObject out) throws JSONException {
        out.put("property", key);
    }

    /** Dotted numbers such as 4.2.1 compare component by component. */
    @Override
    boolean comparesAsVersion(ExperimentSnapshotBuilder builder) {
        Object value = resolve(builder);
        return value instanceof String && ((String) value).matches("\\d+(\\.\\d+)+");
    }
}
