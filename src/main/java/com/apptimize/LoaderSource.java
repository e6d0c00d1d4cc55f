package com.apptimize;

import java.util.Map;

/** A place that state is stored under, with its stored settings. */
interface LoaderSource {
    Map<String, Object> getSettings();

    android.content.SharedPreferences getPreferences();
}
