/*
 * Reads the stored "lastVersion" number back into EventStore.lastVersion while holding the owner's
 * lock.
 */
package com.apptimize;

import org.json.JSONObject;

/** Reads back the version of the last snapshot that EventStore applied. */
class SnapshotLoadListener extends ValueHandler<JSONObject> {
    private final EventStore owner;

    SnapshotLoadListener(EventStore owner, Environment2 environment) {
        this.owner = owner;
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
        synchronized (owner) {
            // optLong gives -1 when "lastVersion" is absent or cannot be read as a number, so the
            // field is still overwritten rather than left as it was.
            owner.lastVersion = value.optLong("lastVersion", -1);
        }
    }
}
