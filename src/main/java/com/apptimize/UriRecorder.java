/*
 * Stands in for an image context by recording each URI asked for through getDrawable and always
 * returning one shared 1x1 placeholder instead of loading anything. The list is guarded by the
 * object's lock; getUris returns a copy, and release and getUri are not supported.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

class UriRecorder implements Context2 {

    UriRecorder(ImageLoader imageLoader)
    {
        this.imageLoader = imageLoader;
        this.uris = new ArrayList<URI>();
        // A single ALPHA_8 pixel keeps the placeholder as small as possible.
        this.placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
        // getResources reads imageLoader, so imageLoader must be assigned before this line.
        this.placeholderDrawable = new BitmapDrawable(getResources(), placeholderBitmap);
    }

    public synchronized void clearUris() {
        uris.clear();
    }

    public synchronized List<URI> getUris() {
        return new ArrayList<URI>(uris);
    }

    @Override
    public void release(Drawable drawable) {
        throw new UnsupportedOperationException();
    }

    @Override
    public URI getUri(Drawable drawable) {
        throw new UnsupportedOperationException();
    }

    // Records the requested URI and hands back a 1x1 placeholder.
    @Override
    public synchronized Drawable getDrawable(URI uri) {
      uris.add(uri);
      return placeholderDrawable;
    }

    @Override
    public Resources getResources() {
        return imageLoader.getResources();
    }

    private List<URI> uris;
    final ImageLoader imageLoader;
    private Bitmap placeholderBitmap;
    private BitmapDrawable placeholderDrawable;
}
