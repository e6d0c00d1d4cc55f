package com.apptimize;

import android.app.Activity;

/** Handles the activity calls that ActivityLifecycleAdapter passes on. */
interface OuterHolder {
    void handleStart(Activity activity);

    void handleResume(Activity activity);

    void handlePause(Activity activity);
}
