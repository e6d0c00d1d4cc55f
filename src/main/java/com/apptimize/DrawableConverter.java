/*
 * Turns an Android Drawable into a DrawableElement tile, choosing the tile by the drawable's
 * concrete type after it is unwrapped through Context2.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;

public class DrawableConverter {
    public static DrawableElement convert(Drawable drawable) {
        try {
            // A null drawable gives an EmptyTile instead of an error.
            if (drawable == null) {
                return new EmptyTile();
            } else {
                // The context is read from the drawable as passed in, before it is unwrapped.
                Context2 context = Context2.of(drawable);
                Drawable unwrapped = Context2.unwrap(drawable);
                if (unwrapped instanceof BitmapDrawable) {
                    return new BitmapTile(context, (BitmapDrawable) unwrapped);
                } else if (unwrapped instanceof ColorDrawable) {
                    return new ColorTile(context, ((ColorDrawable) unwrapped).getColor());
                } else if (unwrapped instanceof StateListDrawable) {
                    // The state set is given a new, empty ArrayList.
                    return new DrawableStateSet(context, (StateListDrawable) unwrapped, new ArrayList());
                } else {
                    // Any other drawable type ends in UnsupportedDrawableException.
                    throw new UnsupportedDrawableException(unwrapped);
                }
            }
        } catch (Throwable thrown) {
            // Any failure, checked exceptions included, is rethrown unchanged without a throws
            // clause. The throw form only satisfies Java's rule that the method must end in a
            // return or a throw.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
