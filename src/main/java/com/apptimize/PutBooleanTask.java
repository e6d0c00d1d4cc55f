/*
 * Writes one named boolean into the given preferences when run. apply updates the in-memory values
 * at once and saves them to disk in the background.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

/** Stores one boolean value. */
class PutBooleanTask implements TaskCallback {

    private final String name;
    private final boolean value;

    PutBooleanTask(PersistentStore store, String name, boolean value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public void run(Context context, SharedPreferences prefs) {
        prefs.edit().putBoolean(name, value).apply();
    }
}
