/*
 * Holds one ExperimentState in memory and persists it as JSON through a ListenerRegistry over the
 * LoaderSource. The load handler receives this loader for the registry's load. A second handler
 * supplies the state's JSON when the registry saves. The loaded flag makes getCurrent load lazily
 * once; store and reset set the flag, and unload clears it.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Keeps an ExperimentState, stored as JSON under a LoaderSource; loads it on first use. */
class JsonLoader implements Tracker {
    static final String logTag = JsonLoader.class.getSimpleName();
    private final ListenerRegistry registry;
    private final JsonValueHandler loadHandler;
    ExperimentState experimentState;
    private boolean loaded;

    JsonLoader(LoaderSource source, Environment2 context, boolean loadNow) {
        registry = new ListenerRegistry(this, source, context);
        loadHandler = new JsonValueHandler(this, context);
        registry.register(ListenerRegistry.ON_LOAD, loadHandler);
        // Shares the load handler's name so the state is saved under the key it is loaded from. A
        // null state, or a JSON error (which is logged), yields null.
        registry.register(ListenerRegistry.ON_SAVE, new ValueHandler<JSONObject>() {
            @Override
            public String getName() {
                return loadHandler.getName();
            }

            @Override
            public JSONObject load() {
                try {
                    return experimentState == null ? null : experimentState.toJson();
                } catch (JSONException e) {
                    Logger.warn(logTag, getName(), e);
                    return null;
                }
            }

            @Override
            public void onLoaded(JSONObject value) {
            }

            @Override
            public boolean isReady() {
                return true;
            }
        });
        // With loadNow false, loading waits until the first getCurrent.
        if (loadNow) {
            load();
        }
    }

    synchronized ExperimentState getCurrent() {
        if (!loaded) {
            load();
        }
        return experimentState;
    }

    synchronized void store(ExperimentState state) {
        experimentState = state;
        loaded = true;
        registry.save();
    }

    /** Forgets the state in memory; the next read loads it again. */
    synchronized void unload() {
        experimentState = null;
        loaded = false;
    }

    /** Removes the stored state. */
    synchronized void reset() {
        // store(null) marks the loader loaded with no state and saves, so getCurrent then returns
        // null without reading.
        store(null);
    }

    @Override
    public synchronized void load() {
        // Cleared before loading, so the old state does not survive a load that supplies none.
        experimentState = null;
        registry.load();
        loaded = true;
    }

    @Override
    public void flush() {
        registry.save();
    }

    @Override
    public void resume() {
    }

    @Override
    public synchronized long getDataSize() {
        // Counts characters of the serialised JSON, not bytes. It returns 0 for no state or on a
        // serialisation error.
        try {
            return experimentState == null ? 0 : experimentState.toJson().toString().length();
        } catch (JSONException e) {
            return 0;
        }
    }
}
