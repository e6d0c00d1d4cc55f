package com.apptimize;

import java.util.HashMap;

/** One setting to store: a map of a single key. */
class SettingUpdate extends HashMap<String, Object> {

    SettingUpdate(ExperimentManager manager, String key, Object value) {
        put(key, value);
    }
}
