package com.apptimize;

/**
 * Store of tracked data that can be loaded, flushed and resumed.
 */
public interface Tracker {
    /** Returns the size of the data we're tracking. */
    long getDataSize();

    /** Loads the stored data. */
    void load();

    /** Flushes the data we have. */
    void flush();

    /** Resumes with the current data. */
    void resume();
}
