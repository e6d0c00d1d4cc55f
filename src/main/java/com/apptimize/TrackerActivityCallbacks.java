/*
 * Forwards only the resumes and pauses of the app's activities to the ActivityTracker3 given at
 * construction, on whatever thread delivers the callbacks. The other lifecycle callbacks do
 * nothing.
 */
package com.apptimize;

import android.app.Activity;

/** Passes resumes and pauses of the app's activities to ActivityTracker3. */
class TrackerActivityCallbacks implements ActivityLifecycleListener {
    final ActivityTracker3 tracker;

    TrackerActivityCallbacks(ActivityTracker3 tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        tracker.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        tracker.onActivityPaused(activity);
    }

    /**
     * This and the remaining callbacks are required by the interface and ignore their activity.
     */
    @Override
    public void onActivityCreated(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
