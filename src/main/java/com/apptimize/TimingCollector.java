/*
 * Accumulates per-name metric counts and sums while holding the object's lock, and converts them
 * to and from JSON, where each name maps to a [count, sum] array.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The metrics collected for one test: per name, how many values were recorded and their sum. */
class TimingCollector {
    private final Map<String, Long> counts = new HashMap<>();
    private final Map<String, Double> sums = new HashMap<>();

    synchronized void recordValue(String name, double value) {
        Long count = counts.get(name);
        // recordValue counts one value and adds it to the sum, while recordDelta only adds; so
        // recordValue("t", 2) followed by recordDelta("t", 3) gives [1, 5].
        counts.put(name, count == null ? 1 : count + 1);
        recordDelta(name, value);
    }

    synchronized void recordDelta(String name, double delta) {
        Double sum = sums.get(name);
        sums.put(name, sum == null ? delta : sum + delta);
    }

    synchronized void clear() {
        counts.clear();
        sums.clear();
    }

    synchronized JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Double> entry : sums.entrySet()) {
            Long count = counts.get(entry.getKey());
            // A name changed only through recordDelta has no count, so it is written with a count
            // of 0.
            json.put(entry.getKey(), new JSONArray().put(count == null ? 0 : count).put(entry.getValue()));
        }
        return json;
    }

    /**
     * Each value must be an array with the count at index 0 and the sum at index 1, or a
     * JSONException is thrown.
     */
    static TimingCollector fromJson(JSONObject json) throws JSONException {
        TimingCollector collector = new TimingCollector();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String name = keys.next();
            JSONArray value = json.getJSONArray(name);
            // A zero count is not stored, which mirrors how toJson writes 0 for a missing count,
            // so a round trip leaves delta-only names without a count.
            if (value.getLong(0) != 0) {
                collector.counts.put(name, value.getLong(0));
            }
            collector.sums.put(name, value.getDouble(1));
        }
        return collector;
    }
}
