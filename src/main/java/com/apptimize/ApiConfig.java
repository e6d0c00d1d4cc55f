/*
 * Serves one storage area under a single name, "store" or "store2": a preferences file, and an
 * event database named after it with ".db" added.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/** One storage area on the device: a preferences file for the stores and an event database. */
class ApiConfig implements LoaderSource {
    private final Context context;
    private final String name;
    private EventDatabase database;

    ApiConfig(Context context, Environment2 environment, boolean secondary) {
        // Falls back to the given context when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.name = secondary ? "store2" : "store";
        SdkSettings.init(this.context);
    }

    @Override
    public SharedPreferences getPreferences() {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public Map<String, Object> getSettings() {
        // A new HashMap on each call, so changes to the result don't reach the preferences.
        return new HashMap<String, Object>(getPreferences().getAll());
    }

    /**
     * Synchronized and lazy, so concurrent first callers share one database.
     */
    synchronized EventDatabase getDatabase() {
        if (database == null) {
            database = new EventDatabase(context, name + ".db");
        }
        return database;
    }
}
