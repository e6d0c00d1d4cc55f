package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/** The feature flags that the latest metadata sets; targeting rules read them. */
class FeatureFlagStore {

    private final Map<String, Boolean> flags = new HashMap<>();

    synchronized void applyFlags(Map<String, Boolean> newFlags, ExperimentSnapshotBuilder builder) {
        flags.clear();
        if (newFlags != null) {
            flags.putAll(newFlags);
        }
    }

    synchronized Map<String, Boolean> getFlags() {
        return new HashMap<>(flags);
    }
}
