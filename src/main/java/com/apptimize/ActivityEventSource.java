package com.apptimize;

/** A source of the app's activity lifecycle calls. */
interface ActivityEventSource {
    void addCallbacks(ActivityLifecycleListener listener);
}
