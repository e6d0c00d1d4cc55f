package com.apptimize;

/** Tells whether the app is in the background and who hears when that changes. */
interface ActivityLifecycle {
    void addListener(AppStateListener listener);

    boolean isInBackground();
}
