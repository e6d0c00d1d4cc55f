package com.apptimize;

import android.app.Activity;

import java.util.LinkedList;
import java.util.Queue;

class ActivityTaskQueue {
    private Activity currentActivity;
    private final Queue<ActivityEvent> pendingEvents;
    final ApptimizeState apptimizeState;

    private ActivityTaskQueue(ApptimizeState apptimizeState) {
        this.apptimizeState = apptimizeState;
        pendingEvents = new LinkedList<>();
    }

    public synchronized void setActivity(Activity activity) {
        currentActivity = activity;
    }

    public synchronized void clearActivity(Activity activity) {
        if (activity == currentActivity) {
            currentActivity = null;
        }
    }

    public synchronized void enqueue(ActivityEvent activityEvent) {
        pendingEvents.add(activityEvent);
    }

    /**
     * Gets an event for the provided activity. Checks to make sure the provided activity is the current activity.
     * If the activity is current and an event is pending, the next event is removed and returned.
     * @param activity The activity to check for an event for.
     * @return If the activity is current and an event is pending, the next event is returned.
     * Otherwise this returns null.
     */
    public synchronized ActivityEvent dequeueFor(Activity activity) {
        if (activity == currentActivity && !pendingEvents.isEmpty()) {
            return pendingEvents.remove();
        }
        return null;
    }

    public synchronized Activity getActivity() {
        return currentActivity;
    }
}
