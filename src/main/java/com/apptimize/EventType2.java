package com.apptimize;

/** Kinds of internal problems and notices that the SDK reports about itself. */
enum EventType2 {
    CERTIFICATE, TYPE_MISMATCH, JSON_ERROR, REFLECTION_FLAG, STORED_RESPONSE, OPTED_OUT, ERROR,
    CONTAINER_VIEW_BINDING
}
