/*
 * Writes debug-level log lines under this class's simple name; logValue appends the number
 * directly after the message with no separator.
 */
package com.apptimize;

/** Debug-level notes on sessions and enrollment. */
final class DebugLog {

    private static final String TAG = DebugLog.class.getSimpleName();

    private DebugLog() {
    }

    static void log(String message) {
        Logger.debug(TAG, message);
    }

    static void logValue(String message, long value) {
        Logger.debug(TAG, message + value);
    }
}
