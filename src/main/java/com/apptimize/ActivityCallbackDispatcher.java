/*
 * Forwards every Android activity lifecycle callback to each listener in the owner's listeners
 * collection, in that collection's iteration order. The collection is read at the moment each
 * event arrives, so listeners added or removed between events take effect from the next callback.
 * Listeners receive only the Activity: the Bundle passed with the created and save-state callbacks
 * is dropped.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class ActivityCallbackDispatcher implements Application.ActivityLifecycleCallbacks {
    /**
     * The dispatcher keeps no listener list of its own and reads owner.listeners on every
     * callback.
     */
    final LifecycleMonitor owner;

    ActivityCallbackDispatcher(LifecycleMonitor owner){
        this.owner = owner;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (final ActivityLifecycleListener l : owner.listeners){
            l.onActivityCreated(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (final ActivityLifecycleListener l : owner.listeners){
            l.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (final ActivityLifecycleListener l : owner.listeners){
            l.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (final ActivityLifecycleListener l : owner.listeners){
            l.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (final ActivityLifecycleListener l : owner.listeners){
            l.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // outState is not passed on, so listeners cannot write values into the saved instance
        // state from here.
        for (final ActivityLifecycleListener l : owner.listeners){
            l.onActivitySaveInstanceState(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (final ActivityLifecycleListener l : owner.listeners){
            l.onActivityDestroyed(activity);
        }
    }
}
