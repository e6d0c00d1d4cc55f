/*
 * Builds custom event requests: the setters return self() for chaining, and build passes this
 * builder to CustomEventRequest, whose Event constructor copies the private source and attributes
 * fields by reflection.
 */
package com.apptimize;

import java.util.Map;

abstract class EventRequestBuilder<T extends EventRequestBuilder<T>> extends RequestBuilder<T, CustomEventRequest> {
    private EventType source;
    private Map<String, Object> attributes;

    EventRequestBuilder(SdkContext context) {
        super(context);
    }

    T setSource(EventType source) {
        this.source = source;
        return self();
    }

    T setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
        return self();
    }

    @Override
    public CustomEventRequest build() {
        return new CustomEventRequest(this);
    }
}
