/*
 * Reads the boolean stored under name through the PersistentStore's preferences, with defaultValue
 * as the fallback, and hands it back in an AtomicReference the caller holds.
 */
package com.apptimize;

import android.content.Context;
import java.util.concurrent.atomic.AtomicReference;

/** Reads one stored boolean value into the caller's reference. */
class GetBooleanTask extends Task {

    private final PersistentStore store;
    private final AtomicReference<Boolean> result;
    private final Context context;
    private final String name;
    private final boolean defaultValue;

    GetBooleanTask(PersistentStore store, AtomicReference<Boolean> result, Context context, String name, boolean defaultValue) {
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
        result.set(store.getPrefs(context).getBoolean(name, defaultValue));
    }
}
