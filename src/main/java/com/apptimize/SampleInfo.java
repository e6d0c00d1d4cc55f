/*
 * Holds a versioned snapshot of event records and round-trips it through JSON text. Records of
 * running tests are keyed by test id, and records of ended tests are kept in a list. toJson writes
 * an object with records, events and version fields, and fromJson reads the same shape back, so
 * the two methods must change together.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A version of the event records: those of running tests by id, and those of tests that ended. */
class SampleInfo {
    private final Map<Long, EventRecord> records;
    private final List<EventRecord> events;
    private final long version;

    SampleInfo() {
        this(new HashMap<Long, EventRecord>(), new ArrayList<EventRecord>(), 0);
    }

    SampleInfo(Map<Long, EventRecord> records, List<EventRecord> events, long version) {
        this.records = records;
        this.events = events;
        this.version = version;
    }

    Map<Long, EventRecord> getRecords() {
        return records;
    }

    List<EventRecord> getEvents() {
        return events;
    }

    long getVersion() {
        return version;
    }

    String toJson() throws JSONException {
        JSONObject byId = new JSONObject();
        for (Map.Entry<Long, EventRecord> entry : records.entrySet()) {
            // JSON object keys are strings, so each Long id is written in decimal; for example, 42
            // becomes "42".
            byId.put(String.valueOf(entry.getKey()), entry.getValue().toJson());
        }
        JSONArray ended = new JSONArray();
        for (EventRecord record : events) {
            ended.put(record.toJson());
        }
        return new JSONObject().put("records", byId).put("events", ended).put("version", version).toString();
    }

    static SampleInfo fromJson(String text, Environment2 environment) throws JSONException {
        JSONObject json = new JSONObject(text);
        Map<Long, EventRecord> records = new HashMap<Long, EventRecord>();
        JSONObject byId = json.getJSONObject("records");
        for (Iterator<String> keys = byId.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Long.valueOf reverses the string keys written by toJson; a key that is not numeric
            // throws NumberFormatException rather than JSONException.
            records.put(Long.valueOf(key), EventRecord.fromJson(byId.getJSONObject(key)));
        }
        List<EventRecord> events = new ArrayList<EventRecord>();
        JSONArray ended = json.getJSONArray("events");
        // The array keeps its order, so ended records come back in the order they were saved.
        for (int i = 0; i < ended.length(); i++) {
            events.add(EventRecord.fromJson(ended.getJSONObject(i)));
        }
        // getJSONObject, getJSONArray and getLong each throw JSONException when their field is
        // missing, so text lacking any of the three fields is rejected.
        return new SampleInfo(records, events, json.getLong("version"));
    }
}
