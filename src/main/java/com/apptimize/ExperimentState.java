/*
 * A state holds the API key, the metadata URL hash and ETag, the device and session ids, the
 * metadata payload, the enrolled ids, a label, a fetched flag and a format version, plus two
 * times. It round-trips through JSON: fromJson reads what toJson writes, and create turns parse
 * errors into InvalidStateException. The with methods return copies that carry the times over, and
 * they change only the copy, never the instance they are called on.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The stored state: the metadata last received with its URL hash and ETag, where, and the forced variants. */
class ExperimentState {
    /**
     * New states are written with this version. States read back keep whatever version their JSON
     * carried.
     */
    static final long VERSION = 1;
    private final String apiKey;
    private final String urlHash;
    private final String etag;
    private final String deviceId;
    private final String sessionId;
    private final ExperimentPayload payload;
    private final Set<Long> enrolledIds;
    private final String label;
    private final boolean fetched;
    private final long version;
    private long currentTime;
    private long elapsedTime;

    ExperimentState(String apiKey, String urlHash, String etag, String deviceId, String sessionId, ExperimentPayload payload,
                    Set<Long> enrolledIds, String label, boolean fetched) {
        // States made in code always get the current VERSION. Only fromJson passes a stored
        // version through the private constructor.
        this(apiKey, urlHash, etag, deviceId, sessionId, payload, enrolledIds, label, fetched, VERSION);
    }

    private ExperimentState(String apiKey, String urlHash, String etag, String deviceId, String sessionId, ExperimentPayload payload,
                            Set<Long> enrolledIds, String label, boolean fetched, long version) {
        this.apiKey = apiKey;
        this.urlHash = urlHash;
        this.etag = etag;
        this.deviceId = deviceId;
        this.sessionId = sessionId;
        // A null payload becomes an empty ExperimentPayload with timestamp and API version 0, so
        // getPayload never returns null.
        this.payload = payload != null ? payload : new ExperimentPayload(0, 0);
        // The ids are copied, so later changes to the caller's set do not reach the state. A null
        // set throws here.
        this.enrolledIds = new HashSet<Long>(enrolledIds);
        this.label = label;
        this.fetched = fetched;
        this.version = version;
    }

    static ExperimentState fromJson(JSONObject json, Environment2 context) throws JSONException, InvalidStateException {
        json = JsonReader.read(json);
        JSONObject metadata = json.optJSONObject("payload");
        // With no stored metadata, only the top-level timestamp is kept, in a bare payload with
        // API version 0.
        ExperimentPayload payload = metadata != null ? Condition.fromJson(metadata, context) : new ExperimentPayload(json.optInt("timestamp"), 0);
        Set<Long> ids = new HashSet<Long>();
        JSONArray array = json.getJSONArray("enrolledIds");
        for (int i = 0; i < array.length(); i++) {
            ids.add(array.getLong(i));
        }
        // The URL hash and ETag are read from the userId and userKey keys, matching toJson.
        // enrolledIds and version are required, and getJSONArray and getLong throw when they are
        // absent.
        ExperimentState state = new ExperimentState(json.optString("apiKey", null), json.optString("userId", null), json.optString("userKey", null),
                json.optString("deviceId", null), json.optString("sessionId", null), payload, ids, json.optString("label", null),
                json.optBoolean("fetched"), json.getLong("version"));
        state.currentTime = json.optLong("currentTime");
        state.elapsedTime = json.optLong("elapsedTime");
        return state;
    }

    static ExperimentState create(JSONObject json, Environment2 context) throws InvalidStateException {
        try {
            return fromJson(json, context);
        } catch (JSONException e) {
            throw new InvalidStateException(e.getMessage());
        }
    }

    /** The JSON form that is stored and handed to other processes. */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject().put("version", version).put("apiKey", apiKey).put("userId", urlHash).put("userKey", etag)
                .put("deviceId", deviceId).put("sessionId", sessionId).put("enrolledIds", new JSONArray(enrolledIds)).put("label", label)
                .put("fetched", fetched).put("timestamp", payload.getTimestamp()).put("currentTime", currentTime).put("elapsedTime", elapsedTime);
        // Only a Condition payload has metadata to store. Otherwise the timestamp written above is
        // all that fromJson can recover.
        if (payload instanceof Condition) {
            json.put("payload", ((Condition) payload).getPayload());
        }
        return json;
    }

    ExperimentState withEnrolledIds(Set<Long> ids) {
        ExperimentState state = new ExperimentState(apiKey, urlHash, etag, deviceId, sessionId, payload, ids, label, fetched, version);
        state.currentTime = currentTime;
        state.elapsedTime = elapsedTime;
        return state;
    }

    ExperimentState withTimes(long currentTime, long elapsedTime) {
        // Copying through withEnrolledIds with the same ids reuses the full copy, and the new
        // times then overwrite the ones carried over.
        ExperimentState state = withEnrolledIds(enrolledIds);
        state.currentTime = currentTime;
        state.elapsedTime = elapsedTime;
        return state;
    }

    ExperimentPayload getPayload() {
        return payload;
    }

    String getUrlHash() {
        return urlHash;
    }

    String getEtag() {
        return etag;
    }

    Long getVersion() {
        return version;
    }

    String getLabel() {
        return label;
    }

    Set<Long> getEnrolledIds() {
        return enrolledIds;
    }
}
