/*
 * Writes one named long into the given preferences when run. apply updates the in-memory values at
 * once and saves them to disk in the background.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

/** Stores one long value. */
class PutLongTask implements TaskCallback {

    private final String name;
    private final long value;

    PutLongTask(PersistentStore store, String name, long value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public void run(Context context, SharedPreferences prefs) {
        prefs.edit().putLong(name, value).apply();
    }
}
