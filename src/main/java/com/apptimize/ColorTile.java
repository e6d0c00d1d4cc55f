/*
 * Describes a solid-colour drawable by its colour value. The value is written into the tile's JSON
 * and turned into a ColorDrawable on demand.
 */
package com.apptimize;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

/** A plain colour. */
class ColorTile extends DrawableElement {
    static final String KEY = "color";
    final int color;

    ColorTile(Context2 context, int color) {
        // The context is not used, and a colour always gets the same fixed config.
        this(color, new DrawableConfig(255));
    }

    ColorTile(int color, DrawableConfig config) {
        super(config);
        this.color = color;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    /**
     * A colour needs nothing loaded through the context, so applying it does nothing.
     */
    @Override
    public void apply(Context2 context) {
    }

    @Override
    public Drawable createDrawable(DrawableElement parent) {
        return new ColorDrawable(color);
    }

    @Override
    protected void writeJson(JSONObject json) {
        super.writeJson(json);
        try {
            // The colour goes in as an int, under the same key that getKey reports as the tile's
            // kind.
            json.put(KEY, color);
        } catch (JSONException e) {
            throw new ConverterException(e.getMessage());
        }
    }
}
