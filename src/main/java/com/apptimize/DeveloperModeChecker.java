package com.apptimize;

/** Whether this device runs the SDK in developer mode (dashboard pairing, GUID submitted). */
final class DeveloperModeChecker {
    private final boolean enabled;

    DeveloperModeChecker(boolean enabled) {
        this.enabled = enabled;
    }

    boolean isEnabled() {
        return enabled;
    }
}
