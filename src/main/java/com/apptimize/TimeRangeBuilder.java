/*
 * Fluent builder base that adds a minimum and a maximum time to the common request fields. build
 * passes the builder itself to the TimeRangeQuery constructor.
 */
package com.apptimize;

abstract public class TimeRangeBuilder<T extends TimeRangeBuilder<T>>
        extends RequestBuilder<T, TimeRangeQuery> {

    public TimeRangeBuilder(SdkContext context) {
        super(context);
    }

    private long minTime;
    private long maxTime;

    public T setMinTime(long minTime) {
        this.minTime = minTime;
        return self();
    }

    public T setMaxTime(long maxTime) {
        this.maxTime = maxTime;
        return self();
    }

    public TimeRangeQuery build() {
        return new TimeRangeQuery(this);
    }
}
