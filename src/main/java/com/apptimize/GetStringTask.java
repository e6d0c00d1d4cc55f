/*
 * Reads the String stored under name through the PersistentStore's preferences, with defaultValue
 * as the fallback, and hands it back in an AtomicReference the caller holds.
 */
package com.apptimize;

import android.content.Context;
import java.util.concurrent.atomic.AtomicReference;

/** Reads one stored String value into the caller's reference. */
class GetStringTask extends Task {

    private final PersistentStore store;
    private final AtomicReference<String> result;
    private final Context context;
    private final String name;
    private final String defaultValue;

    GetStringTask(PersistentStore store, AtomicReference<String> result, Context context, String name, String defaultValue) {
        this.store = store;
        this.result = result;
        this.context = context;
        this.name = name;
        this.defaultValue = defaultValue;
    }

    @Override
    public void run() {
        // AtomicReference.set publishes the value, so a caller on another thread sees it once run
        // has returned.
        result.set(store.getPrefs(context).getString(name, defaultValue));
    }
}
