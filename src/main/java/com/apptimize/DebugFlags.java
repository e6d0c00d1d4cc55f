package com.apptimize;

/** Debug switches, off in a release. */
final class DebugFlags {

    static boolean enabled;
    static boolean stackChecks;
    static boolean useStorageFile;

    private DebugFlags() {
    }
}
