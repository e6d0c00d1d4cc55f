/*
 * Passes activity lifecycle events to an OuterHolder. Start, resume and pause each call the
 * matching holder handler with the activity. Created, stopped, save-state and destroyed events are
 * received and ignored.
 */
package com.apptimize;

import android.app.Activity;

class ActivityLifecycleAdapter implements ActivityLifecycleListener {
    final OuterHolder holder;

    ActivityLifecycleAdapter(OuterHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        holder.handleStart(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        holder.handleResume(activity);
    }

    /**
     * Left empty: only start, resume and pause reach the holder.
     */
    @Override
    public void onActivityCreated(Activity activity) {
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

    @Override
    public void onActivityPaused(Activity activity) {
        holder.handlePause(activity);
    }
}
