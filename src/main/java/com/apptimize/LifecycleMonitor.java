package com.apptimize;

import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Registers with the application and hands its activity lifecycle calls to the listeners. */
class LifecycleMonitor implements ActivityEventSource {
    final List<ActivityLifecycleListener> listeners = new CopyOnWriteArrayList<>();

    LifecycleMonitor(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityCallbackDispatcher(this));
    }

    @Override
    public void addCallbacks(ActivityLifecycleListener listener) {
        listeners.add(listener);
    }
}
