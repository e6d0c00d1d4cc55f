package com.apptimize;

import java.util.Collections;
import java.util.List;

/** What a stored state holds: metadata (a Condition), or only its version when there is none. */
class ExperimentPayload {
    private final int timestamp;
    private final int apiVersion;

    ExperimentPayload(int timestamp, int apiVersion) {
        this.timestamp = timestamp;
        this.apiVersion = apiVersion;
    }

    int getTimestamp() {
        return timestamp;
    }

    int getApiVersion() {
        return apiVersion;
    }

    /** The visual branches whose images may be needed. */
    List<ExperimentInfo> getExperiments() {
        return Collections.emptyList();
    }

    /** The tests defined, whose results are uploaded. */
    List<ExperimentRecord> getDefinitions() {
        return Collections.emptyList();
    }
}
