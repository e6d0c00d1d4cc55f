package com.apptimize;

import java.util.Map;

/** Where the SDK reports its own faults and notable internal events: each is logged with its details. */
class ErrorReporter {

    private static final String TAG = ErrorReporter.class.getSimpleName();

    void report(EventType2 type) {
        Logger.warn(TAG, String.valueOf(type));
    }

    void report(EventType2 type, Throwable t) {
        Logger.warn(TAG, String.valueOf(type), t);
    }

    void report(String tag, String code, String details) {
        Logger.error(tag, String.valueOf(new ErrorInfoMap(this, code, details)));
    }

    void dispatch(EventType2 type, Object event) {
        Logger.info(TAG, type + " " + event);
    }

    void track(EventType2 type) {
        Logger.info(TAG, String.valueOf(type));
    }

    void trackWithAttributes(EventType2 type, Map<String, ?> attributes) {
        Logger.info(TAG, type + " " + attributes);
    }
}
