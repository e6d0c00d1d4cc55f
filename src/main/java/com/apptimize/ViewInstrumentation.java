/*
 * Keeps a weak set of registered fragments, and schedules a FragmentAttachTask for a fragment's
 * root view on the tracker's UI scheduler.
 */
package com.apptimize;

import android.view.View;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/** Takes the fragments whose views appear and hands their views to the tracker. */
class ViewInstrumentation {
    static final String logTag = ViewInstrumentation.class.getSimpleName();
    final ActivityTracker2 tracker;
    /**
     * Weak keys let a registered fragment be collected once nothing else holds it; register is
     * synchronized to guard this set.
     */
    private final Set<Object> fragments = Collections.newSetFromMap(new WeakHashMap<>());

    ViewInstrumentation(ActivityTracker2 tracker) {
        this.tracker = tracker;
    }

    synchronized void register(Object fragment) {
        fragments.add(fragment);
    }

    static void attachFragment(ViewInstrumentation instrumentation, Object fragment, View root) {
        ActivityTracker2 tracker = instrumentation.tracker;
        // The attach work runs later on the UI scheduler, not on the caller's thread.
        tracker.uiScheduler.schedule(new FragmentAttachTask(tracker, fragment, root, null));
    }
}
