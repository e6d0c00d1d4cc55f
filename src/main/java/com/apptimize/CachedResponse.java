package com.apptimize;

import java.util.Date;

/** A server response kept on the device: when it was saved and the first token it holds. */
final class CachedResponse {
    private final Date timestamp;
    private final String info;

    CachedResponse(Date timestamp, String info) {
        this.timestamp = timestamp;
        this.info = info;
    }

    Date getTimestamp() {
        return timestamp;
    }

    String getInfo() {
        return info;
    }
}
