/*
 * Stores one string preference under a name and value fixed at construction, once run is given the
 * preferences.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

/** Stores one String value. */
class PutStringTask implements TaskCallback {

    private final String name;
    private final String value;

    PutStringTask(PersistentStore store, String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public void run(Context context, SharedPreferences prefs) {
        // apply() writes to disk in the background, so run returns without waiting for the write.
        prefs.edit().putString(name, value).apply();
    }
}
