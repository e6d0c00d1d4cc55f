package com.apptimize;

/** Checks that hold in correct use; a failing one is logged. */
final class DebugChecks {
    private DebugChecks() {
    }

    static void expectValue(String message, long value) {
        if (value < 0) {
            Logger.warn(EventStore.TAG, message + value);
        }
    }

    static void expectNonNull(String message, Object value) {
        if (value == null) {
            Logger.warn(EventStore.TAG, message);
        }
    }
}
