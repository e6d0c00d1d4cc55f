/*
 * Serves as the base builder for standard-event requests. It collects attributes and conditions,
 * and each setter returns the subclass type through self() so calls can be chained. build passes
 * the builder itself to a new StandardEventRequest.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

abstract class ItemRequestBuilder<T extends ItemRequestBuilder<T>> extends RequestBuilder<T, StandardEventRequest> {
    private Map<String, Object> attributes;
    private List<Condition2> conditions;

    ItemRequestBuilder(SdkContext context) {
        super(context);
    }

    T setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
        return self();
    }

    T setConditions(List<Condition2> conditions) {
        this.conditions = conditions;
        return self();
    }

    @Override
    public StandardEventRequest build() {
        return new StandardEventRequest(this);
    }
}
