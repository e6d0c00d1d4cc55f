/*
 * Reads the long stored under name through the PersistentStore's preferences, with defaultValue as
 * the fallback, and hands it back in an AtomicReference the caller holds.
 */
package com.apptimize;

import android.content.Context;
import java.util.concurrent.atomic.AtomicReference;

/** Reads one stored long value into the caller's reference. */
class GetLongTask extends Task {

    private final PersistentStore store;
    private final AtomicReference<Long> result;
    private final Context context;
    private final String name;
    private final long defaultValue;

    GetLongTask(PersistentStore store, AtomicReference<Long> result, Context context, String name, long defaultValue) {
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
        result.set(store.getPrefs(context).getLong(name, defaultValue));
    }
}
