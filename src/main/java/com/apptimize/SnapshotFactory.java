package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/** Builds the snapshot used while no metadata is stored: no test enrolled, no values changed. */
class SnapshotFactory {
    static ExperimentSnapshot create(Map<String, Object> settings, Environment2 context) {
        Logger.debug(SyncManager2.TAG, "no metadata stored; " + (settings == null ? 0 : settings.size()) + " stored settings");
        return new ExperimentSnapshot(null, new HashMap<String, ExperimentEntry>(), new HashMap<String, ExperimentEntry>(),
                new HashMap<String, Long>(), new HashSet<Long>(), new HashSet<String>(), new ArrayList<ExperimentInfo>());
    }
}
