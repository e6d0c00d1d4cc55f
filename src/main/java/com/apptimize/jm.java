package com.apptimize;

/** Switch map of TrackerState for ActivityTracker3. */
final class jm {
    static final int[] a = new int[TrackerState.values().length];

    static {
        a[TrackerState.FOREGROUND.ordinal()] = 1;
        a[TrackerState.PENDING_BACKGROUND.ordinal()] = 2;
        a[TrackerState.BACKGROUND.ordinal()] = 3;
    }
}
