package com.apptimize;

/** A request for the enrolled tests together with the attributes in force. */
final class IdEventsRequest {
    private IdEventsRequest() {
    }

    static ResourceRequestBuilder create() {
        return new ResourceRequestBuilder(new SdkContext());
    }
}
