package com.apptimize;

/** Logs how long a step of the start took. */
final class Timing {
    private static final String TAG = Timing.class.getSimpleName();

    private Timing() {
    }

    static void log(String message) {
        Logger.verbose(TAG, message);
    }
}
