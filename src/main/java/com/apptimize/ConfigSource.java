/*
 * Holds a private copy of the app's configuration settings for rules to test.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The app's configuration settings, which config rules (IS_SET, HAS_KEY...) test. */
class ConfigSource {
    private final Map<String, Object> settings;

    ConfigSource(Map<String, Object> settings) {
        // Thanks to the copy, later changes to the caller's map don't show here; a null map
        // throws.
        this.settings = new HashMap<>(settings);
    }

    Map<String, Object> getSettings() {
        return Collections.unmodifiableMap(settings);
    }

    boolean containsKey(String key) {
        return settings.containsKey(key);
    }

    /**
     * Returns null both for an absent key and for a key set to null; containsKey tells them apart.
     */
    Object get(String key) {
        return settings.get(key);
    }
}
