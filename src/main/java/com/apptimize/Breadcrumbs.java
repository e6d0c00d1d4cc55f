package com.apptimize;

/** Notes what the app did, in the log, to trace a fault back to it. */
final class Breadcrumbs {
    private static final String TAG = Breadcrumbs.class.getSimpleName();

    private Breadcrumbs() {
    }

    static void add(String crumb) {
        Logger.trace(TAG, crumb);
    }
}
