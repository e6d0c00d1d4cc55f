/*
 * Generic base for fluent request builders. T is the concrete builder type and E the Event type
 * that build produces. Each setter stores one value and returns self(), which the subclasses
 * implement as return this, so chained calls keep the subclass type and its extra setters. The
 * SdkContext is fixed at construction. Name, limit, the four time bounds and params stay null or
 * zero until they are set.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.Map;

public abstract class RequestBuilder<T extends RequestBuilder<T, E>,
        E extends Event> implements Serializable {

    private static final long serialVersionUID = 0L;

    private final SdkContext context;

    public RequestBuilder(SdkContext context) {
        this.context = context;
    }

    protected abstract T self();

    public SdkContext getContext() {
        return context;
    }

    private String name;
    private long limit;
    private long sinceTime;
    private long untilTime;
    private long fromTime;
    private long toTime;
    /**
     * Stored as given, so later changes to the caller's map are visible through getParams.
     */
    private Map<String, Object> params;

    public T setName(String name) {
        this.name = name;
        return self();
    }

    public T setSinceTime(long sinceTime) {
        this.sinceTime = sinceTime;
        return self();
    }

    public T setUntilTime(long untilTime) {
        this.untilTime = untilTime;
        return self();
    }

    public T setFromTime(long fromTime) {
        this.fromTime = fromTime;
        return self();
    }

    public T setToTime(long toTime) {
        this.toTime = toTime;
        return self();
    }

    public T setLimit(long limit) {
        this.limit = limit;
        return self();
    }

    public T setParams(Map<String, Object> params) {
        this.params = params;
        return self();
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public abstract E build();

    public long getFromTime() { return fromTime; }

    public long getToTime() { return toTime; }
}
