/*
 * Describes an image drawable by the URI it is loaded from. The tile writes that URI into its JSON
 * and resolves it back to a drawable through the context it was built with.
 */
package com.apptimize;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.net.URI;

import org.json.JSONObject;

/** An image, named by the URI it is loaded from. */
class BitmapTile extends DrawableElement {
    static final String KEY = "bitmap";
    static final String URI_KEY = "uri";
    private final Context2 context;
    final URI uri;

    /**
     * Building from a live drawable looks up its URI and its config in the context, then hands the
     * drawable itself to the context's cache.
     */
    BitmapTile(Context2 context, BitmapDrawable drawable) {
        this(context, context.getUri(drawable), DrawableConfig.of(drawable));
        context.cacheDrawable(drawable);
    }

    BitmapTile(Context2 context, URI uri, DrawableConfig config) {
        super(config);
        this.context = context;
        this.uri = uri;
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public void apply(Context2 context) {
        context.getDrawable(uri);
    }

    @Override
    public Drawable createDrawable(DrawableElement parent) {
        // Uses the context stored at construction, not one passed in for each call.
        return context.getDrawable(uri);
    }

    @Override
    protected void writeJson(JSONObject json) {
        super.writeJson(json);
        try {
            json.put(URI_KEY, uri.toString());
        } catch (org.json.JSONException e) {
            // JSONException is checked, so it is rethrown as ConverterException, which keeps only
            // the message.
            throw new ConverterException(e.getMessage());
        }
    }
}
