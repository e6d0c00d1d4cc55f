/*
 * Adds a filter id to the fluent time-filter builder; setFilterId stores it and returns self() so
 * calls keep chaining.
 */
package com.apptimize;

abstract class ActionRequestBuilder2<T extends ActionRequestBuilder2<T>> extends FilteredTimeBuilder<T> {
    private long filterId;

    ActionRequestBuilder2(SdkContext context) {
        super(context);
    }

    T setFilterId(long filterId) {
        this.filterId = filterId;
        return self();
    }
}
