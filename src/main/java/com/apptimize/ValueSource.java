package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Where a targeting rule takes the value that it tests: a user attribute, a device property, a constant... */
abstract class ValueSource {
    static final String TAG = ValueSource.class.getSimpleName();

    /** The value for this user, or null when there is none. */
    abstract Object resolve(ExperimentSnapshotBuilder builder);

    /** Writes this source into a rule's JSON. */
    abstract void writeTo(JSONObject out) throws JSONException;

    /** Whether strings from this source compare as dotted versions. */
    boolean comparesAsVersion(ExperimentSnapshotBuilder builder) {
        return false;
    }

    void onMissingValue() {
        Logger.debug(TAG, getClass().getSimpleName());
    }
}
