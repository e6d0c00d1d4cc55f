package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/** Gives this device its id: the stored one, else a new random one that is stored. */
class StoredValueCallback implements TaskCallback {

    private final AtomicReference<Object> reference;

    StoredValueCallback(AtomicReference<Object> reference) {
        this.reference = reference;
    }

    @Override
    public void run(Context context, SharedPreferences prefs) {
        String value = prefs.getString(AppUtils.strings[39], null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            prefs.edit().putString(AppUtils.strings[39], value).apply();
        }
        reference.set(value);
    }
}
