/*
 * Fluent builder base that adds a timestamp and an event filter to the common RequestBuilder
 * fields. build passes the builder itself to the FilteredTimeQuery constructor.
 */
package com.apptimize;

abstract public class FilteredTimeBuilder<T extends FilteredTimeBuilder<T>>
        extends RequestBuilder<T, FilteredTimeQuery> {

    public FilteredTimeBuilder(SdkContext context) {
        super(context);
    }

    private long timestamp;
    private EventFilter filter;

    public T setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return self();
    }

    public T setFilter(EventFilter filter) {
        this.filter = filter;
        return self();
    }

    public FilteredTimeQuery build() {
        return new FilteredTimeQuery(this);
    }
}
