/*
 * Supplies a fixed string written in the rule: resolving ignores the snapshot builder and returns
 * it, and writing stores it under the "constant" key.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** A value written in the rule itself. */
class ConstantValueSource extends ValueSource {
    final String value;

    ConstantValueSource(String value) {
        this.value = value;
    }

    @Override
    Object resolve(ExperimentSnapshotBuilder builder) {
        return value;
    }

    @Override
    void writeTo(JSONObject out) throws JSONException {
        out.put("constant", value);
    }
}
