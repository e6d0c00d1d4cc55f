package com.apptimize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/** The main-thread side of visual changes: the current activity, posted work and layout listeners. */
class ApptimizeState {
    static final String LOG_TAG = ApptimizeState.class.getSimpleName();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<View, LayoutListener> layoutListeners = new WeakHashMap<>();
    private WeakReference<Activity> activity = new WeakReference<>(null);

    void schedule(Task task) {
        handler.post(task);
    }

    /** Views are read on the main thread, where the caller already is: nothing to set up. */
    void prepare() {
    }

    /** Views are written on the main thread, where the caller already is: nothing to set up. */
    void beginUpdate() {
    }

    void addLayoutListener(View view, LayoutListener listener) {
        ViewTreeObserver observer = view.getViewTreeObserver();
        LayoutListener old = layoutListeners.put(view, listener);
        if (old != null) {
            observer.removeOnGlobalLayoutListener(old);
        }
        observer.addOnGlobalLayoutListener(listener);
    }

    synchronized Activity getActivity() {
        return activity.get();
    }

    synchronized void setActivity(Activity current) {
        activity = new WeakReference<>(current);
    }
}
