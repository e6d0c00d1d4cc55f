/*
 * Stands for the absence of a drawable: createDrawable returns null, apply does nothing, and the
 * config holds the fully opaque alpha of 255.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;

/** No drawable. */
class EmptyTile extends DrawableElement {
    static final String KEY = "empty";

    EmptyTile() {
        super(new DrawableConfig(255));
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public void apply(Context2 context) {
    }

    @Override
    public Drawable createDrawable(DrawableElement parent) {
        return null;
    }
}
