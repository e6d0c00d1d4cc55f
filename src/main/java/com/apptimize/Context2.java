/*
 * Supplies drawables for URIs and URIs for drawables, with the shared instance in use held in
 * CURRENT, which of() and ConverterRegistry read. getUri turns the checked URISyntaxException from
 * drawableUri into the unchecked ConverterException, and the cache and release hooks do nothing
 * unless overridden.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.content.res.Resources;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.atomic.AtomicReference;

/** Hands out drawables by URI and the URI of a drawable: the images of visual changes. */
interface Context2 {
    AtomicReference<Context2> CURRENT = new AtomicReference<>();

    Drawable getDrawable(URI uri);

    Resources getResources();

    default URI drawableUri(Drawable drawable) throws URISyntaxException {
        return getUri(drawable);
    }

    /**
     * drawableUri and getUri each default to calling the other, so an implementation overrides at
     * least one of them.
     */
    default URI getUri(Drawable drawable) {
        try {
            return drawableUri(drawable);
        } catch (URISyntaxException e) {
            throw new ConverterException(e.getMessage());
        }
    }

    default void cacheDrawable(Drawable drawable) {
    }

    default void release(Drawable drawable) {
    }

    /**
     * The drawable argument is ignored; the result is whatever CURRENT holds, possibly null.
     */
    static Context2 of(Drawable drawable) {
        return CURRENT.get();
    }

    /**
     * Peels off nested DrawableWrapper layers; a wrapper holding null ends the loop and null is
     * returned.
     */
    static Drawable unwrap(Drawable drawable) {
        while (drawable instanceof DrawableWrapper) {
            drawable = ((DrawableWrapper) drawable).getDrawable();
        }
        return drawable;
    }
}
