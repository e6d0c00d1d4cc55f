package com.apptimize;

/** Told when a record listener's store was flushed. */
interface FlushListener {
    void onFlush();
}
