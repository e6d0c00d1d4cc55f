package com.apptimize;

import android.app.Application;
import android.content.Context;
import android.os.Build;

/** Settings of this run of the SDK: which process it runs in. */
final class SdkSettings {
    static volatile SdkMode mode = SdkMode.UNKNOWN;

    private SdkSettings() {
    }

    static void init(Context context) {
        if (Build.VERSION.SDK_INT >= 28) {
            String process = Application.getProcessName();
            mode = process == null || process.equals(context.getPackageName()) ? SdkMode.PRIMARY : SdkMode.SECONDARY;
        }
    }
}
