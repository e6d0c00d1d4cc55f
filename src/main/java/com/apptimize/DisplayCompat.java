/*
 * Fills a Point with the display's real size, with the lint new-API check suppressed.
 */
package com.apptimize;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.view.Display;

class DisplayCompat {
    @SuppressLint("NewApi")
    public static void readRealSize(Display src, Point dst) {
        src.getRealSize(dst);
    }
}
