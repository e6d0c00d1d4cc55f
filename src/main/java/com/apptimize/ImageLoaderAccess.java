package com.apptimize;

/** Marks the constructors of ImageLoader's helpers. */
final class ImageLoaderAccess {
    private ImageLoaderAccess() {
    }
}
