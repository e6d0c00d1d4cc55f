package com.apptimize;

import android.graphics.drawable.Drawable;

/** A drawable of a kind that has no JSON form. */
class UnsupportedDrawableException extends ConverterException {
    UnsupportedDrawableException(Drawable drawable) {
        super(String.valueOf(drawable));
    }
}
