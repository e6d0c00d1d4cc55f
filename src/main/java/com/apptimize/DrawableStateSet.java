/*
 * Wraps an existing StateListDrawable as a drawable element and exposes its entries by index: the
 * state count, each state set and each drawable. createDrawable returns the wrapped drawable
 * itself rather than building a new one, and apply does nothing. The excluded state sets are kept
 * for readers of the field; the context argument is not stored.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.List;

/** A drawable that shows another drawable for each set of view states. */
class DrawableStateSet extends DrawableElement {
    static final String KEY = "states";
    private final StateListDrawable drawable;
    final List<int[]> excludedStates;

    DrawableStateSet(Context2 context, StateListDrawable drawable, List<int[]> excludedStates) {
        super(DrawableConfig.of(drawable));
        this.drawable = drawable;
        this.excludedStates = excludedStates;
    }

    int getStateCount() {
        return drawable.getStateCount();
    }

    int[] getStateSet(int index) {
        return drawable.getStateSet(index);
    }

    Drawable getDrawable(int index) {
        return drawable.getStateDrawable(index);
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
        return drawable;
    }
}
