package com.apptimize;

import java.util.Date;

/** Wall-clock and elapsed time; tests may replace it through Environment2's constructor. */
class TimeSource {

    long now() {
        return System.currentTimeMillis();
    }

    long getCurrentTime() {
        return now();
    }

    long getElapsedTime() {
        return android.os.SystemClock.elapsedRealtime();
    }

    long elapsedSince(long start) {
        return now() - start;
    }

    String describe() {
        return new Date(now()).toString();
    }
}
