package com.apptimize;

/** A standard event that marks the session as still running. */
final class HeartbeatRequest {
    private HeartbeatRequest() {
    }

    static DataRequestBuilder create() {
        return StandardEventRequest.create().setName("heartbeat");
    }
}
