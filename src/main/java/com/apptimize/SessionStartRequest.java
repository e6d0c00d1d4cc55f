package com.apptimize;

/** A standard event that marks the start of a session. */
final class SessionStartRequest {
    private SessionStartRequest() {
    }

    static DataRequestBuilder create() {
        return StandardEventRequest.create().setName("sessionStart");
    }
}
