/*
 * Adds a variables map to a builder whose self type T lets each setter return the concrete
 * builder, so calls can be chained.
 */
package com.apptimize;

import java.util.Map;

abstract class ResourceRequestBuilder2<T extends ResourceRequestBuilder2<T>> extends IdFilterBuilder<T> {
    private Map<String, Object> variables;

    ResourceRequestBuilder2(SdkContext context) {
        super(context);
    }

    T setVariables(Map<String, Object> variables) {
        this.variables = variables;
        return self();
    }
}
