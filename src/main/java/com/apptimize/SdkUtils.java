package com.apptimize;

import android.content.Context;

/** The device's GUID and the name and version this SDK tells the server. */
final class SdkUtils {

    private SdkUtils() {
    }

    static String getGuid(Context context, Environment2 environment) {
        return AppUtils.getStoredValue(context, environment);
    }

    static String getClientName() {
        return "android";
    }

    static String getClientVersion() {
        return Utils.getLabel();
    }
}
