package com.apptimize;

/** Records the ids of the changes and triggers that views showed. */
interface ValueRecorder {
    void recordLong(long value);
}
