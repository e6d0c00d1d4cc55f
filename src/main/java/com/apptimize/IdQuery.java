package com.apptimize;

/** A request for the enrolled tests: their ids and run filters. */
class IdQuery extends Event {
    IdQuery(RequestBuilder<?, ?> builder) {
        super(builder);
    }

    static QuerySubBuilder create() {
        return new QuerySubBuilder(new SdkContext());
    }
}
