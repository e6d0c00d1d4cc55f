/*
 * Fluent builder base that adds a result count, a set of ids and a list of event filters to the
 * common request fields. build passes the builder itself to IdQuery. The setters keep the
 * collection references they are given.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

abstract public class IdFilterBuilder<T extends IdFilterBuilder<T>>
        extends RequestBuilder<T, IdQuery> {

    public IdFilterBuilder(SdkContext context) {
        super(context);
    }

    private Set<Long> ids;
    private List<EventFilter> filters;
    private int count;

    public T setCount(int count) {
        this.count = count;
        return self();
    }

    public T setIds(Set<Long> ids) {
        this.ids = ids;
        return self();
    }

    public T setFilters(List<EventFilter> filters) {
        this.filters = filters;
        return self();
    }

    public IdQuery build() {
        return new IdQuery(this);
    }
}
