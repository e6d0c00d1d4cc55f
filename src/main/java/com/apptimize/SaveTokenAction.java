/*
 * Writes or removes the stored user id in preferences under the key AppUtils.strings[34],
 * depending on whether the token given at construction is null.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

/** Stores the customer's user id, or removes it when null. */
class SaveTokenAction implements TaskCallback {

    private final String token;

    SaveTokenAction(String token) {
        this.token = token;
    }

    @Override
    public void run(Context context, SharedPreferences prefs) {
        if (token == null) {
            prefs.edit().remove(AppUtils.strings[34]).apply();
        } else {
            prefs.edit().putString(AppUtils.strings[34], token).apply();
        }
    }
}
