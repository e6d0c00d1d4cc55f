package com.apptimize;

/** A standard event that carries log entries. */
final class LogRequest {
    private LogRequest() {
    }

    static DataRequestBuilder create() {
        return StandardEventRequest.create().setName("log");
    }
}
