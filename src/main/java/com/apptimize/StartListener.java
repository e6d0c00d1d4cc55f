/*
 * Writes VariableStore's AttributeStore out as JSON under "attributes" and replaces it when read
 * back; both directions hold the owner's lock while touching its store field.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Stores VariableStore's attributes, each under its scope. */
class StartListener extends ValueHandler<JSONObject> {
    private final VariableStore owner;

    StartListener(VariableStore owner) {
        this.owner = owner;
    }

    @Override
    public String getName() {
        return "attributes";
    }

    @Override
    public JSONObject load() {
        synchronized (owner) {
            return owner.store.toJson();
        }
    }

    @Override
    public void onLoaded(JSONObject value) {
        try {
            // Parsing happens outside the lock, and the store is swapped only if parsing succeeds;
            // a JSONException keeps the old store and logs a warning.
            AttributeStore store = AttributeStore.fromJson(value);
            synchronized (owner) {
                owner.store = store;
            }
        } catch (JSONException e) {
            Logger.warn(VariableStore.logTag, getName(), e);
        }
    }
}
