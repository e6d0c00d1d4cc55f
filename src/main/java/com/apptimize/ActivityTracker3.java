/*
 * Decides whether the app is in the foreground by tracking which activities are currently resumed,
 * with a delay before it declares the app backgrounded. Resume and pause events arrive through
 * onActivityResumed and onActivityPaused, which maintain a weakly held set of resumed activities.
 * The first resume into an empty set moves the state to FOREGROUND through notifyResumed. The last
 * pause marks the state PENDING_BACKGROUND and arms the timer task, and notifyBackground then
 * finishes the move to BACKGROUND only if no resume has happened in between. The state and the set
 * are guarded by the instance lock, and listener callbacks run outside that lock.
 */
package com.apptimize;

import android.app.Activity;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityTracker3 implements ActivityLifecycle {
    private static final String TAG;
    private static final String[] lookupStrings;
    private final LifecycleSource lifecycleSource;
    /**
     * The list is copy-on-write, so the notify loops can iterate it without the tracker lock while
     * addListener runs concurrently.
     */
    private List<DispatchingListener> listeners;
    /**
     * The backing map holds its keys weakly, so an activity that is garbage-collected drops out of
     * the set without a pause.
     */
    private Set<Activity> resumedActivities;
    private DelayedTask backgroundTimer;
    /**
     * The state starts as BACKGROUND, so the first resume counts as a real foreground transition.
     */
    private TrackerState state;

    static {
        final String[] decoded = new String[2];
        decoded[0] = decode("");
        decoded[1] = decode("");
        lookupStrings = decoded;
        TAG = ActivityTracker3.class.getSimpleName();
    }

    // Strings are stored XOR-masked and unmasked when the class loads
    private static String decode(final String masked) {
        final char[] chars = masked.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 33;
                    break;
                case 1:
                    mask = 103;
                    break;
                case 2:
                    mask = 118;
                    break;
                case 3:
                    mask = 125;
                    break;
                default:
                    mask = 65;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        return new String(chars).intern();
    }

    public ActivityTracker3(ActivityEventSource application, Environment2 environment, LifecycleSource lfSource) {
        boolean guard = Flags.guard;
        this.listeners = new CopyOnWriteArrayList();
        this.resumedActivities = Collections.newSetFromMap(new WeakHashMap());
        // This single task is created once, and scheduleBackgroundCheck re-arms it each time the
        // set of resumed activities becomes empty.
        this.backgroundTimer = environment.getTaskScheduler().createTask(new BackgroundTimeoutTask(this));
        this.state = TrackerState.BACKGROUND;
        this.lifecycleSource = lfSource;
        // With no event source, nothing calls the resume and pause methods automatically, and the
        // state stays BACKGROUND until they are called directly.
        if (application != null) {
            application.addCallbacks(new TrackerActivityCallbacks(this));
        }
        if (Task.flag) {
            Flags.guard = !guard;
        }
    }

    @Override
    public void addListener(AppStateListener listener) {
        // Listeners are stored wrapped together with the lifecycle source, and the notify loops
        // call the wrapper.
        this.listeners.add(new DispatchingListener(this.lifecycleSource, listener));
    }

    @Override
    public synchronized boolean isInBackground() {
        return this.state == TrackerState.BACKGROUND;
    }

    /**
     * Only a PENDING_BACKGROUND state becomes BACKGROUND here. If a resume arrived first and set
     * FOREGROUND, this call changes nothing. Listeners are called after the lock is released.
     */
    final void notifyBackground() {
        boolean guard = Flags.guard;
        boolean shouldNotify = false;
        synchronized (this) {
            if (this.state == TrackerState.PENDING_BACKGROUND) {
                this.state = TrackerState.BACKGROUND;
                shouldNotify = !guard;
            }
        }
        if (shouldNotify) {
            for (DispatchingListener listener : listeners) {
                listener.onBackground();
                if (guard) {
                    break;
                }
            }
        }
    }

    /**
     * A repeat call while the state is already pending or backgrounded only logs. It does not
     * restart the timer, so the original delay still applies.
     */
    private synchronized void scheduleBackgroundCheck() {
        if (this.state == TrackerState.PENDING_BACKGROUND || this.state == TrackerState.BACKGROUND) {
            Logger.log(TAG, lookupStrings[0]);
        } else {
            this.state = TrackerState.PENDING_BACKGROUND;
            // The app only counts as backgrounded once this delay passes without a resume
            this.backgroundTimer.schedule(600L);
        }
    }

    /**
     * Handles the move from zero resumed activities to one. The activity that triggered the move
     * is passed to the listeners.
     */
    private void notifyResumed(Activity activity) {
        boolean guard = Flags.guard;
        boolean shouldNotify = false;
        synchronized (this) {
            switch (this.state) {
                case FOREGROUND: {
                    Logger.log(TAG, lookupStrings[1]);
                    if (guard) {
                        this.state = TrackerState.FOREGROUND;
                        shouldNotify = true;
                    }
                    break;
                }
                // A resume inside the delay window cancels the pending background: the state
                // returns to FOREGROUND, so a later notifyBackground finds nothing to do.
                case PENDING_BACKGROUND: {
                    this.state = TrackerState.FOREGROUND;
                    shouldNotify = guard;
                    break;
                }
                case BACKGROUND: {
                    this.state = TrackerState.FOREGROUND;
                    shouldNotify = true;
                    break;
                }
                default:
                    break;
            }
        }
        if (shouldNotify) {
            for (DispatchingListener listener : listeners) {
                listener.onForeground(activity);
                if (guard) {
                    break;
                }
            }
        }
    }

    /**
     * Only the step from zero to one resumed activity reaches notifyResumed. For example, A
     * pauses, the set is empty, the state becomes PENDING_BACKGROUND and the 600 ms timer starts;
     * B resumes 100 ms later, so the state returns to FOREGROUND; when the timer fires,
     * notifyBackground sees FOREGROUND and does nothing.
     */
    final void onActivityResumed(Activity activity) {
        boolean wasEmpty;
        synchronized (this) {
            wasEmpty = this.resumedActivities.isEmpty();
            this.resumedActivities.add(activity);
        }
        if (wasEmpty) {
            this.notifyResumed(activity);
        }
    }

    /**
     * A pause for an activity that was never recorded as resumed is ignored, so duplicate or
     * unmatched pauses cannot empty the set early.
     */
    void onActivityPaused(Activity activity) {
        boolean becameEmpty;
        synchronized (this) {
            if (!this.resumedActivities.contains(activity)) {
                return;
            }
            this.resumedActivities.remove(activity);
            becameEmpty = this.resumedActivities.isEmpty();
        }
        // For example, with A and B resumed, A pausing leaves one entry and nothing happens; B
        // pausing then empties the set and schedules the check.
        if (becameEmpty) {
            this.scheduleBackgroundCheck();
        }
    }
}
