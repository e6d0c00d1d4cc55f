/*
 * Builds the JSON to store for EventStore: the snapshot's JSON under "snapshot" and the last
 * applied version under "lastVersion", in one object.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Gives EventStore's snapshot and the version last applied, to be stored. */
class SnapshotSaveHandler extends ValueHandler<JSONObject> {
    private final EventStore owner;

    SnapshotSaveHandler(EventStore owner) {
        this.owner = owner;
    }

    @Override
    public String getName() {
        return "snapshot";
    }

    @Override
    public JSONObject load() {
        try {
            // These are the same two keys that SnapshotLoadHandler and SnapshotLoadListener read
            // back, each taking its own field from the object.
            return new JSONObject().put(getName(), owner.getSnapshot().toJson())
                    .put("lastVersion", owner.getLastVersion());
        } catch (JSONException e) {
            Logger.warn(EventStore.TAG, getName(), e);
            // On a JSON error, null is returned after the warning.
            return null;
        }
    }

    @Override
    public void onLoaded(JSONObject value) {
        // registered to save only
    }
}
