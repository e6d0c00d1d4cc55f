package com.apptimize;

import java.util.List;

/** Trace lines of enrollment and view changes: logged, and kept in the sink while one is set. */
final class Trace {

    private static final String TAG = Trace.class.getSimpleName();

    static volatile List<String> sink;

    private Trace() {
    }

    static void log(String line) {
        Logger.verbose(TAG, line);
        List<String> lines = sink;
        if (lines != null) {
            lines.add(line);
        }
    }

    static void trace(String line, Object subject) {
        log(line + " " + subject);
    }

    static void record(String line, Object subject) {
        log(line + " " + subject);
    }
}
