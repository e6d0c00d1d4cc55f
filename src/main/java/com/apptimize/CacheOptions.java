package com.apptimize;

/** How downloaded images are kept: in the disk cache, and not all of them for good (nothing sets otherwise). */
class CacheOptions {

    boolean isDiskCacheEnabled() {
        return true;
    }

    boolean isPersistAll() {
        return false;
    }
}
