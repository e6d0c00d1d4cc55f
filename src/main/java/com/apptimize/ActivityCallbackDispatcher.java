package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class ActivityCallbackDispatcher implements Application.ActivityLifecycleCallbacks {
    final LifecycleMonitor owner;

    ActivityCallbackDispatcher(LifecycleMonitor owner){
        this.owner = owner;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (final ActivityLifecycleListener l : owner.listeners){
            l.onCreated(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (final ActivityLifecycleListener l : owner.listeners){
            l.onStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (final ActivityLifecycleListener l : owner.listeners){
            l.onResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (final ActivityLifecycleListener l : owner.listeners){
            l.onPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (final ActivityLifecycleListener l : owner.listeners){
            l.onStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (final ActivityLifecycleListener l : owner.listeners){
            l.onSaveInstanceState(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (final ActivityLifecycleListener l : owner.listeners){
            l.onDestroyed(activity);
        }
    }
}
