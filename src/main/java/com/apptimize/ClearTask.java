/*
 * Empties the shared preferences it is handed when it is run.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

/** Removes every stored value. */
class ClearTask implements TaskCallback {

    ClearTask(PersistentStore store) {
    }

    @Override
    public void run(Context context, SharedPreferences prefs) {
        // apply() changes the preferences in memory at once, writes them to disk in the background
        // and reports no result.
        prefs.edit().clear().apply();
    }
}
