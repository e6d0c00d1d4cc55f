/*
 * Holds the test id, cycle, phase and an optional name that identify one test run, and round-trips
 * them through JSON.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** Identifies one run of a test: the test, its cycle and its phase (-1 when unknown). */
class EventFilter {
    private final long testId;
    private final long cycle;
    private final long phase;
    private final String name;

    EventFilter(long testId, long cycle, long phase) {
        this(testId, cycle, phase, null);
    }

    EventFilter(long testId, long cycle, long phase, String name) {
        this.testId = testId;
        this.cycle = cycle;
        this.phase = phase;
        this.name = name;
    }

    long getId() {
        return testId;
    }

    String getName() {
        return name;
    }

    JSONObject toJson() throws JSONException {
        // putOpt leaves the name out when it is null, and fromJson's optString with a null default
        // turns a missing name back into null.
        return new JSONObject().put("testId", testId).put("cycle", cycle).put("phase", phase).putOpt("name", name);
    }

    static EventFilter fromJson(JSONObject json) throws JSONException {
        // getLong throws JSONException when testId, cycle or phase is missing, so all three are
        // required.
        return new EventFilter(json.getLong("testId"), json.getLong("cycle"), json.getLong("phase"),
                json.optString("name", null));
    }
}
