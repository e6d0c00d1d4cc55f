package com.apptimize;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** A value the SDK keeps for this user: the feature flag that the rule names. */
class ContextValueSource extends ValueSource {
    final String key;

    ContextValueSource(String key, Environment2 context) {
        this.key = key;
    }

    @Override
    Object resolve(ExperimentSnapshotBuilder builder) {
        Map<String, Boolean> flags = builder.getFeatureFlags();
        return flags == null ? null : flags.get(key);
    }

    @Override
    void writeTo(JSONObject out) throws JSONException {
        out.put("context", key);
    }
}
