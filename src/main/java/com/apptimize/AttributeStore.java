/*
 * Stores attributes under keys prefixed by a Scope, so several scopes share one map without their
 * keys colliding. The writers, setAll and clearScope, change the map under the instance lock and
 * discard the cached snapshot whenever something actually changed. The readers go through getView,
 * which copies the map into an unmodifiable snapshot only when no cached one exists, and then
 * strip the prefixes or filter the entries for a scope. toJson and the two factories convert
 * between the store and JSON objects using JsonMapper.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AttributeStore {
    private Map<String, Object> attributes;
    /**
     * This is an unmodifiable snapshot of the attributes, or null when it is stale. The filtering
     * readers iterate it rather than the live map.
     */
    private Map<String, Object> cachedView;

    /**
     * The storage key is the scope's prefix followed by the caller's key; for example, prefix "s."
     * and key "age" give "s.age".
     */
    private static String qualifyKey(Scope scope, String key) {
        return scope.getPrefix() + key;
    }

    AttributeStore() {
        this.cachedView = null;
        this.attributes = new HashMap();
    }

    /**
     * The given map is copied, so later changes to it do not reach the store.
     */
    private AttributeStore(Map<String, Object> readAttributes) {
        this.cachedView = null;
        this.attributes = new HashMap(readAttributes);
    }

    /**
     * JSON keys are taken as already-qualified storage keys, which matches the output of toJson.
     */
    static AttributeStore fromJson(JSONObject json) throws JSONException {
        return new AttributeStore(JsonMapper.toMap(json));
    }

    /**
     * JSON keys are treated as unqualified and stored under the DEFAULT scope's prefix.
     */
    static AttributeStore fromJsonScoped(JSONObject json) throws JSONException {
        int scopeChange = Event.mode;
        Map<String, Object> rawAttributes = JsonMapper.toMap(json);
        Map<String, Object> qualifiedAttributes = new HashMap();
        for (Map.Entry<String, Object> entry : rawAttributes.entrySet()) {
            qualifiedAttributes.put(qualifyKey(Scope.DEFAULT, entry.getKey()), entry.getValue());
            if (scopeChange != 0) {
                break;
            }
        }
        return new AttributeStore(qualifiedAttributes);
    }

    synchronized JSONObject toJson() {
        return new JSONObject(this.attributes);
    }

    /**
     * Returns whether any stored value changed. Values are compared with Utils.equalsNumeric, and
     * a null value deletes the key instead of storing null.
     */
    synchronized boolean setAll(Scope scope, Map<String, Object> toSet) {
        int cFail = Event.mode;
        boolean anythingChanged = false;
        for (Map.Entry<String, Object> entry : toSet.entrySet()) {
            String key = qualifyKey(scope, entry.getKey());
            Object value = entry.getValue();
            if (!Utils.equalsNumeric(value, this.attributes.get(key)) || cFail != 0) {
                anythingChanged = true;
                if (value == null) {
                    this.attributes.remove(key);
                    if (cFail != 0) {
                        this.attributes.put(key, value);
                    }
                } else {
                    this.attributes.put(key, value);
                }
                if (cFail != 0) {
                    break;
                }
            }
        }
        if (anythingChanged) {
            // Clearing the cache makes the next getView copy the updated contents.
            this.cachedView = null;
        }
        return anythingChanged;
    }

    /**
     * Removes each key that the scope recognises, meaning getUnqualifiedKey returns non-null for
     * it. The snapshot is reset only when a removed entry held a non-null value.
     */
    synchronized void clearScope(Scope scope) {
        int cFail = Event.mode;
        boolean anythingChanged = false;
        Iterator<Map.Entry<String, Object>> iter = this.attributes.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
            if (scope.getUnqualifiedKey(entry.getKey()) != null) {
                anythingChanged |= entry.getValue() != null;
                iter.remove();
            }
            if (cFail != 0) {
                break;
            }
        }
        if (anythingChanged) {
            this.cachedView = null;
        }
    }

    synchronized Object get(Scope scope, String key) {
        return this.attributes.get(qualifyKey(scope, key));
    }

    /**
     * Returns the scope's attributes with their prefixes stripped. The result is a new
     * unmodifiable map built from the snapshot, so later writes to the store do not show up in it.
     */
    public Map<String, Object> getUnqualifiedAttributes(Scope scope) {
        int cFail = Event.mode;
        HashMap<String, Object> unqualifiedAttributes = new HashMap();
        for (Map.Entry<String, Object> attribute : getView().entrySet()) {
            String unqualifiedKey = scope.getUnqualifiedKey(attribute.getKey());
            if (unqualifiedKey != null) {
                unqualifiedAttributes.put(unqualifiedKey, attribute.getValue());
            }
            if (cFail != 0) {
                break;
            }
        }
        return Collections.unmodifiableMap(unqualifiedAttributes);
    }

    public static SettingsScope createFilter() {
        return new DefaultSettingsScope();
    }

    /**
     * Unlike getUnqualifiedAttributes, this keeps the full qualified keys and lets the scope judge
     * each entry.
     */
    public Map<String, Object> getFilteredAttributes(SettingsScope scope) {
        int cFail = Event.mode;
        HashMap<String, Object> filteredAttributes = new HashMap();
        for (Map.Entry<String, Object> attribute : getView().entrySet()) {
            if (scope.matches(attribute)) {
                filteredAttributes.put(attribute.getKey(), attribute.getValue());
            }
            if (cFail != 0) {
                break;
            }
        }
        return Collections.unmodifiableMap(filteredAttributes);
    }

    /**
     * Between writes, repeated calls return the same snapshot instance.
     */
    synchronized Map<String, Object> getView() {
        if (this.cachedView == null) {
            this.cachedView = Collections.unmodifiableMap(new HashMap(this.attributes));
        }
        return this.cachedView;
    }
}
