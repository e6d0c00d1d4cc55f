package com.apptimize;

/** Whether a lifecycle goes on when a dependency cannot be had (FETCH) or gives up (DEFER). */
enum SyncMode {
    DEFER,
    FETCH
}
