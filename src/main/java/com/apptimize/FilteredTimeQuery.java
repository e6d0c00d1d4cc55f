package com.apptimize;

/** A request for a test run to report: its filter and time. */
class FilteredTimeQuery extends Event {
    FilteredTimeQuery(RequestBuilder<?, ?> builder) {
        super(builder);
    }

    static ActionRequestBuilder create() {
        return new ActionRequestBuilder(new SdkContext());
    }
}
