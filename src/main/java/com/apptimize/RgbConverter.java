/*
 * Base class for converters between a colour type and a JSON array. Subclasses build the colour
 * from channel values and split it back into channels. This class moves those values into and out
 * of the array.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;

/** Converts a colour to and from its JSON form, an array [red, green, blue, alpha]. */
abstract class RgbConverter<T> implements Converter<JSONArray, T> {
    protected abstract T fromRgb(int red, int green, int blue);

    protected abstract int[] toRgba(T color);

    public abstract Class<T> getType();

    @Override
    public Class<JSONArray> getSourceClass() {
        return JSONArray.class;
    }

    @Override
    public Class<? extends T> getTargetClass() {
        return getType();
    }

    @Override
    public T toTarget(JSONArray rgba) throws JSONException {
        // Only indexes 0 to 2 are read, so alpha is ignored: [255, 0, 0, 128] becomes fromRgb(255,
        // 0, 0).
        return fromRgb(rgba.getInt(0), rgba.getInt(1), rgba.getInt(2));
    }

    @Override
    public JSONArray toSource(T color) throws JSONException {
        JSONArray rgba = new JSONArray();
        // Channels are written in the order toRgba returns them, and as many as it returns.
        for (int channel : toRgba(color)) {
            rgba.put(channel);
        }
        return rgba;
    }
}
