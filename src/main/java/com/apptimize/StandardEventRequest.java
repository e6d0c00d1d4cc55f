package com.apptimize;

/** A request for a standard event: its name and attributes. */
class StandardEventRequest extends Event {
    StandardEventRequest(RequestBuilder<?, ?> builder) {
        super(builder);
    }

    static DataRequestBuilder create() {
        return new DataRequestBuilder(new SdkContext());
    }
}
