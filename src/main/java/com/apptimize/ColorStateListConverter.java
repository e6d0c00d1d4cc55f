/*
 * Converts between ColorStateList and plain colour channels for RgbConverter, building a
 * single-colour list from red, green and blue, and reading red, green, blue and alpha back from
 * the list.
 */
package com.apptimize;

import android.content.res.ColorStateList;
import android.graphics.Color;

public class ColorStateListConverter extends RgbConverter<ColorStateList>
{
    @Override
    protected ColorStateList fromRgb(int red, int green, int blue)
    {
        return ColorStateList.valueOf(Color.rgb(red, green, blue));
    }

    @Override
    protected int[] toRgba(ColorStateList color)
    {
        // Only the default colour is sampled, so colours for other view states are ignored.
        int sample = color.getDefaultColor();
        return new int[] { Color.red(sample), Color.green(sample), Color.blue(sample), Color.alpha(sample) };
    }

    @Override
    public Class<ColorStateList> getType()
    {
        return ColorStateList.class;
    }
}
