package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads attributes stored without scopes, as the app's own attributes, when no scoped ones are
 * stored; the next save removes them, as they are then kept with the scoped ones.
 */
class UpdateListener extends ValueHandler<JSONObject> {
    private final VariableStore owner;

    UpdateListener(VariableStore owner) {
        this.owner = owner;
    }

    @Override
    public String getName() {
        return "userAttributes";
    }

    @Override
    public JSONObject load() {
        return null;
    }

    @Override
    public void onLoaded(JSONObject value) {
        try {
            AttributeStore store = AttributeStore.fromJsonScoped(value);
            synchronized (owner) {
                if (owner.store.getView().isEmpty()) {
                    owner.store = store;
                }
            }
        } catch (JSONException e) {
            Logger.warn(VariableStore.logTag, getName(), e);
        }
    }
}
