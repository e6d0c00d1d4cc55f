package com.apptimize;

import org.json.JSONObject;

/** Reads stored state JSON, refusing a state written in another format version. */
class JsonReader {
    static JSONObject read(JSONObject json) throws InvalidStateException {
        if (json.optLong("version", -1) != ExperimentState.VERSION) {
            throw new InvalidStateException("stored state version " + json.opt("version"));
        }
        return json;
    }
}
