/*
 * Routes fetch outcomes: a loaded bitmap goes to the ImageLoader with its request id, while a
 * failure is only logged as a warning under ImageLoader's tag.
 */
package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

/** Hands the images that ImageFetcher loaded to ImageLoader. */
class FetcherCallback {
    final ImageLoader loader;

    FetcherCallback(ImageLoader loader) {
        this.loader = loader;
    }

    void onFetched(URI uri, Bitmap bitmap, int requestId) {
        loader.deliverBitmap(uri, bitmap, requestId);
    }

    void onFailed(URI uri, Exception e) {
        Logger.warn(ImageLoader.logTag, String.valueOf(uri), e);
    }
}
