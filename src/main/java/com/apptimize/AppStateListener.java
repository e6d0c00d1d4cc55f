package com.apptimize;

import android.app.Activity;

/** Hears the app come to the foreground (with the activity that resumed) or go to the background. */
interface AppStateListener {
    void onForeground(Activity activity);

    void onBackground();
}
