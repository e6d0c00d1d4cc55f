package com.apptimize;

/** A request for a time range. */
class TimeRangeQuery extends Event {
    TimeRangeQuery(RequestBuilder<?, ?> builder) {
        super(builder);
    }
}
