package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** The metrics recorded while the user is in one run of a test. */
class EventRecord {
    final EventFilter owner;
    final TimingCollector metrics;

    EventRecord(EventFilter owner, TimingCollector metrics) {
        this.owner = owner;
        this.metrics = metrics;
    }

    /** Drops what was recorded so far. */
    void discard() {
        metrics.clear();
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("test", owner.toJson()).put("metrics", metrics.toJson());
    }

    static EventRecord fromJson(JSONObject json) throws JSONException {
        return new EventRecord(EventFilter.fromJson(json.getJSONObject("test")),
                TimingCollector.fromJson(json.getJSONObject("metrics")));
    }
}
