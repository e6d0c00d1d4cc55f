/*
 * Converts in both directions between org.json trees and plain Java values. toJava and the
 * JSONObject and JSONArray overloads recurse into HashMaps and ArrayLists and turn JSON null into
 * Java null. toJsonValue and the Map and List overloads go the other way, also handling other
 * collections, EventFilter, enums and whatever JSONObject.wrap accepts. matches converts both
 * sides to Java form before comparing.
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

/** Converts between org.json values and plain Java maps and lists. */
final class JsonMapper {
    private JsonMapper() {
    }

    @SuppressWarnings("unchecked")
    static <K, V> Map<K, V> toMap(JSONObject json) throws JSONException {
        // The double cast is unchecked. Keys are always Strings, but values are maps, lists or
        // JSON primitives whatever V says, so a wrong V fails only when a value is read.
        return (Map<K, V>) (Map<?, ?>) toJsonCompatible(json);
    }

    static <K, V> Map<K, V> toMap(String json) throws JSONException {
        return toMap(new JSONObject(json));
    }

    /** The entries whose values are of the given type. */
    static <V> Map<String, V> toMap(JSONObject json, Class<V> type) {
        Map<String, V> result = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.opt(key);
            // Entries of other types are dropped, including JSONObject.NULL unless type is Object.
            // Nested objects stay JSONObjects here and are not turned into maps.
            if (type.isInstance(value)) {
                result.put(key, type.cast(value));
            }
        }
        return result;
    }

    static String toJson(Map<?, ?> map) {
        return toJsonCompatible(map).toString();
    }

    static Map<Object, Object> toJsonCompatible(JSONObject json) throws JSONException {
        Map<Object, Object> result = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            result.put(key, toJava(json.get(key)));
        }
        return result;
    }

    static List<Object> toJsonCompatible(JSONArray json) throws JSONException {
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            result.add(toJava(json.get(i)));
        }
        return result;
    }

    static JSONObject toJsonCompatible(Map<?, ?> map) {
        JSONObject result = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            try {
                // Keys go through String.valueOf, so the keys 1 and "1" collide and the later one
                // wins. A failing put, such as one with a NaN double, is logged and that entry
                // skipped.
                result.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
            } catch (JSONException e) {
                Logger.warn(JsonMapper.class.getSimpleName(), String.valueOf(entry.getKey()), e);
            }
        }
        return result;
    }

    static JSONArray toJsonCompatible(List<?> list) {
        JSONArray result = new JSONArray();
        for (Object value : list) {
            result.put(toJsonValue(value));
        }
        return result;
    }

    /** A JSON value as Java: objects become maps, arrays lists, JSON null null. */
    static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toJsonCompatible((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toJsonCompatible((JSONArray) value);
        }
        return value == JSONObject.NULL ? null : value;
    }

    /** A Java value as JSON: maps become objects, collections and arrays become arrays. */
    static Object toJsonValue(Object value) {
        if (value instanceof Map) {
            return toJsonCompatible((Map<?, ?>) value);
        }
        if (value instanceof List) {
            return toJsonCompatible((List<?>) value);
        }
        if (value instanceof java.util.Collection) {
            return toJsonCompatible(new ArrayList<Object>((java.util.Collection<?>) value));
        }
        if (value instanceof EventFilter) {
            try {
                return ((EventFilter) value).toJson();
            } catch (JSONException e) {
                // Becomes Java null; as a map value, JSONObject.put then drops the key.
                return null;
            }
        }
        if (value instanceof Enum) {
            return value instanceof EventType ? ((EventType) value).getKey() : ((Enum<?>) value).name();
        }
        Object wrapped = JSONObject.wrap(value);
        // Values wrap cannot represent, for which it returns null, become JSONObject.NULL.
        return wrapped != null ? wrapped : JSONObject.NULL;
    }

    /** True when two JSON-form values are equal: objects and arrays by content, numbers by value. */
    static boolean matches(Object a, Object b) {
        try {
            Object left = toJava(a);
            Object right = toJava(b);
            if (left instanceof Number && right instanceof Number) {
                // Numbers compare as doubles, so 1 and 1.0 match, but distinct longs above 2^53
                // can also compare equal.
                return ((Number) left).doubleValue() == ((Number) right).doubleValue();
            }
            // Maps and lists use equals, which does not apply the number rule to nested values: a
            // map holding 1 differs from one holding 1.0.
            return left == null ? right == null : left.equals(right);
        } catch (JSONException e) {
            return false;
        }
    }
}
