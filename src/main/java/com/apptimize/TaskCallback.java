package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

/** Work on the stored preferences that PersistentStore runs under its lock. */
interface TaskCallback {
    void run(Context context, SharedPreferences prefs);
}
