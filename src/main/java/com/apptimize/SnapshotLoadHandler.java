/*
 * Reads the stored JSON back under the "snapshot" key, parses it with SampleInfo.fromJson and puts
 * the result into EventStore's snapshot field while holding the owner's lock.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads EventStore's stored snapshot back. */
class SnapshotLoadHandler extends ValueHandler<JSONObject> {
    private final EventStore owner;
    private final Environment2 environment;

    SnapshotLoadHandler(EventStore owner, Environment2 environment) {
        this.owner = owner;
        this.environment = environment;
    }

    @Override
    public String getName() {
        return "snapshot";
    }

    @Override
    public JSONObject load() {
        return null;
    }

    @Override
    public void onLoaded(JSONObject value) {
        try {
            // A missing or non-string "snapshot" key throws JSONException here, which leaves the
            // owner's snapshot unchanged and only logs a warning.
            SampleInfo snapshot = SampleInfo.fromJson(value.getString(getName()), environment);
            synchronized (owner) {
                owner.snapshot = snapshot;
            }
        } catch (JSONException e) {
            Logger.warn(EventStore.TAG, getName(), e);
        }
    }
}
