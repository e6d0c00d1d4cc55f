package com.apptimize;

/** How downloaded images are kept: in the disk cache, and whether all of them are kept for good. */
class CacheOptions {

    private volatile boolean diskCacheEnabled = true;
    private volatile boolean persistAll;

    boolean isDiskCacheEnabled() {
        return diskCacheEnabled;
    }

    boolean isPersistAll() {
        return persistAll;
    }
}
