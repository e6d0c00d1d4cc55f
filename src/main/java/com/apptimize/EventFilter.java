package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Identifies one run of a test: the test, its cycle and its phase (-1 when unknown). */
class EventFilter {
    private final long testId;
    private final long cycle;
    private final long phase;

    EventFilter(long testId, long cycle, long phase) {
        this.testId = testId;
        this.cycle = cycle;
        this.phase = phase;
    }

    long getId() {
        return testId;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("testId", testId).put("cycle", cycle).put("phase", phase);
    }
}
