package com.apptimize;

import android.os.Build;

/**
 * Whether the SDK may read the framework's private members by reflection: only before Android 9 restricted
 * them, and one attempt at a time.
 */
final class Bootstrap {

    private static boolean busy;

    private Bootstrap() {
    }

    static boolean isEnabled() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
    }

    static synchronized boolean isHandlerReady() {
        if (!isEnabled() || busy) {
            return false;
        }
        busy = true;
        return true;
    }

    static synchronized void stopHandler() {
        busy = false;
    }
}
