package com.apptimize;

/**
 * A code-block test: the app names a public no-argument method after each
 * variant; {@link #baseline()} runs when no variant applies.
 */
public abstract class ApptimizeTest {
    public abstract void baseline();
}
