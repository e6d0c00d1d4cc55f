package com.apptimize;

/** A switch that ApptimizeInternal flips when the branch flag is set. */
final class RuntimeFlags {
    static boolean inverted;

    private RuntimeFlags() {
    }
}
