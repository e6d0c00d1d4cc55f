/*
 * Maps each ApptimizeOptions.LogLevel ordinal to a case number, from 1 for VERBOSE up to 5 for
 * ERROR. The table is filled once in the static initializer.
 */
package com.apptimize;

/**
 * Switch lookup table from ApptimizeOptions.LogLevel ordinals to case numbers.
 */
class LogLevelOrdinals {
    /**
     * Sized to the enum's constant count at run time. Any level not assigned below keeps the
     * default 0.
     */
    static final int[] levelMap = new int[ApptimizeOptions.LogLevel.values().length];

    static {
        // Each assignment is guarded separately. If a constant is absent at run time, its
        // NoSuchFieldError is swallowed, that slot stays 0, and the other slots are still filled.
        try {
            levelMap[ApptimizeOptions.LogLevel.VERBOSE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            levelMap[ApptimizeOptions.LogLevel.DEBUG.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            levelMap[ApptimizeOptions.LogLevel.INFO.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            levelMap[ApptimizeOptions.LogLevel.WARNING.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {

        }
        try {
            levelMap[ApptimizeOptions.LogLevel.ERROR.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {

        }
    }
}
