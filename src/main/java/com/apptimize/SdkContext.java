package com.apptimize;

/** When a request was made. */
class SdkContext {
    final long createdAt = System.currentTimeMillis();
}
