/*
 * Carries a drawable's alpha between the drawable, its JSON form and a rebuilt drawable: of and
 * fromJson read it, writeTo stores it under "alpha", and decorate applies it. Both readers fall
 * back to 255, fully opaque, for a null drawable or a missing key.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

/** The settings a drawable carries beside its content: its alpha. */
class DrawableConfig {
    static final String ALPHA = "alpha";
    final int alpha;

    DrawableConfig(int alpha) {
        this.alpha = alpha;
    }

    static DrawableConfig of(Drawable drawable) {
        return new DrawableConfig(drawable == null ? 255 : drawable.getAlpha());
    }

    static DrawableConfig fromJson(JSONObject json) {
        return new DrawableConfig(json.optInt(ALPHA, 255));
    }

    void writeTo(JSONObject json) {
        try {
            json.put(ALPHA, alpha);
        } catch (JSONException e) {
            // JSON errors become the unchecked ConverterException, so callers need not declare
            // JSONException.
            throw new ConverterException(e.getMessage());
        }
    }

    Drawable decorate(Drawable drawable) {
        drawable.setAlpha(alpha);
        return drawable;
    }
}
