/*
 * Parses a string into an org.json JSONArray, passing on the JSONException that malformed input
 * raises.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

final class JsonArrayParser implements StringParser<JSONArray> {
    @Override
    public JSONArray parse(String json) throws JSONException {
        return new JSONArray(json);
    }
}
