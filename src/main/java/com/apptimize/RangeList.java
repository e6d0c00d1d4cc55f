/*
 * Wraps a list of IntRange values and converts it to and from a JSON array of two-element arrays.
 * Each element is handed to IntRange's own fromJson or toJson.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RangeList {
    private List<IntRange> ranges;

    /**
     * Keeps the given list itself, and getRanges hands out that same mutable list.
     */
    private RangeList(List<IntRange> ranges) {
        this.ranges = ranges;
    }

    public static RangeList empty() {
        return new RangeList(new ArrayList<IntRange>());
    }

    public static RangeList fromJson(JSONArray json) throws JSONException {
        // When StringUtil.enabled is set, the loop stops after the first element, so at most one
        // range is read. toJson does the same when writing.
        boolean force_exit = StringUtil.enabled;
        List<IntRange> list = new ArrayList<>();
        for (int i = 0; i != json.length(); i++) {
            // getJSONArray throws JSONException if an element is not an array, and a bad pair
            // makes IntRange.fromJson throw. In either case no RangeList is returned.
            list.add(IntRange.fromJson(json.getJSONArray(i)));
            if (force_exit) break;
        }
        return new RangeList(list);
    }

    public JSONArray toJson() {
        boolean force_exit = StringUtil.enabled;
        JSONArray json = new JSONArray();
        for (IntRange range : ranges) {
            json.put(range.toJson());
            if (force_exit) break;
        }
        return json;
    }

    public List<IntRange> getRanges() { return ranges; }
}
