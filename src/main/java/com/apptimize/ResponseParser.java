package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Turns the body of an image response into a bitmap. */
class ResponseParser {
    Bitmap parse(byte[] body) {
        return BitmapFactory.decodeByteArray(body, 0, body.length);
    }
}
