/*
 * Persists a tracker's handler values in the source's SharedPreferences as JSON strings, each
 * under the owner's runtime simple class name, a dot and the handler name. Handlers are grouped by
 * key in registration order: load reads stored values and feeds them to the handlers, and save
 * asks the handlers for values and writes them in one batch. Every public method locks the
 * registry, and stop affects only later saves.
 */
package com.apptimize;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps a store's state on the device. Each handler stores one JSON value under its name: on load
 * every handler but the ON_SAVE ones gets its stored value, on save every handler but the ON_LOAD
 * ones gives the value to store (null removes it).
 */
class ListenerRegistry {
    static final String ON_LOAD = "load";
    static final String ON_SAVE = "save";
    static final String STORED_DATA = "data";
    static final String DEFAULT_KEY = "default";

    private final Tracker owner;
    private final LoaderSource source;
    /**
     * Insertion-ordered, so loads and saves visit keys in the order they were first registered.
     * Any key other than ON_LOAD or ON_SAVE takes part in both.
     */
    private final Map<String, List<ValueHandler<JSONObject>>> handlers = new LinkedHashMap<>();
    private boolean stopped;

    ListenerRegistry(Tracker owner, LoaderSource source, Environment2 environment) {
        this.owner = owner;
        this.source = source;
    }

    synchronized void register(String key, ValueHandler<JSONObject> handler) {
        if (!handlers.containsKey(key)) {
            handlers.put(key, new ArrayList<ValueHandler<JSONObject>>());
        }
        handlers.get(key).add(handler);
    }

    synchronized void load() {
        SharedPreferences preferences = source.getPreferences();
        for (Map.Entry<String, List<ValueHandler<JSONObject>>> entry : handlers.entrySet()) {
            for (ValueHandler<JSONObject> handler : entry.getValue()) {
                // With no stored value the handler is not called at all.
                String stored = preferences.getString(storageKey(handler), null);
                if (stored == null || entry.getKey().equals(ON_SAVE)) {
                    continue;
                }
                try {
                    handler.onLoaded(new JSONObject(stored));
                } catch (JSONException e) {
                    Logger.warn(owner.getClass().getSimpleName(), storageKey(handler), e);
                }
            }
        }
    }

    synchronized void save() {
        if (stopped) {
            return;
        }
        SharedPreferences.Editor editor = source.getPreferences().edit();
        for (Map.Entry<String, List<ValueHandler<JSONObject>>> entry : handlers.entrySet()) {
            for (ValueHandler<JSONObject> handler : entry.getValue()) {
                if (entry.getKey().equals(ON_LOAD)) {
                    continue;
                }
                JSONObject value = handler.load();
                if (value == null) {
                    editor.remove(storageKey(handler));
                } else {
                    editor.putString(storageKey(handler), value.toString());
                }
            }
        }
        // apply commits every put and remove of this pass together and writes to disk in the
        // background.
        editor.apply();
    }

    synchronized void stop() {
        stopped = true;
    }

    private String storageKey(ValueHandler<JSONObject> handler) {
        // Example: an owner of class Foo and a handler named bar use the key Foo.bar, so two
        // handlers of one owner with the same name share one slot.
        return owner.getClass().getSimpleName() + "." + handler.getName();
    }
}
