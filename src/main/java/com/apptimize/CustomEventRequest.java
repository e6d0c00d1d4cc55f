package com.apptimize;

/** A request for a custom event: its name, source and attributes. */
class CustomEventRequest extends Event {
    CustomEventRequest(RequestBuilder<?, ?> builder) {
        super(builder);
    }

    static ViewRequestBuilder create() {
        return new ViewRequestBuilder(new SdkContext());
    }
}
