package com.apptimize;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** A flat set of named values: a map a rule looks for, one part of a view's path, one log entry. */
class Condition2 extends HashMap<String, Object> {
    Condition2(Map<String, Object> values) {
        super(values);
    }

    /** How many entries the other holds beyond all of this one's, or -1 when it lacks or differs in one. */
    int compare(Condition2 other, Comparator<Object> comparator) {
        for (Map.Entry<String, Object> entry : entrySet()) {
            if (!other.containsKey(entry.getKey()) || comparator.compare(entry.getValue(), other.get(entry.getKey())) != 0) {
                return -1;
            }
        }
        return other.size() - size();
    }

    /** The parts, in order, as one JSON array of objects. */
    static JSONArray combine(List<Condition2> parts) {
        JSONArray array = new JSONArray();
        for (Condition2 part : parts) {
            array.put(new JSONObject(part));
        }
        return array;
    }
}
