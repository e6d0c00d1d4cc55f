/*
 * Persists EventQueue2's entries as a JSON object holding one "entries" array: load wraps the
 * owner's array for saving, and onLoaded hands a stored array back to the owner. A JSON failure
 * yields null when saving and only a logged warning when restoring.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Stores EventQueue2's entries. */
class EntriesListener extends ValueHandler<JSONObject> {
    private final EventQueue2 owner;

    EntriesListener(EventQueue2 owner) {
        this.owner = owner;
    }

    @Override
    public String getName() {
        return "entries";
    }

    @Override
    public JSONObject load() {
        try {
            return new JSONObject().put(getName(), owner.toJsonArray());
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void onLoaded(JSONObject value) {
        try {
            // getJSONArray throws if the key is missing or not an array, and then loadEntries is
            // not called.
            owner.loadEntries(value.getJSONArray(getName()));
        } catch (JSONException e) {
            Logger.warn(EventQueue2.class.getSimpleName(), getName(), e);
        }
    }
}
