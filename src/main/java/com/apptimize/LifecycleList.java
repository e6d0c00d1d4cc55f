package com.apptimize;

import java.util.List;

/** A read-only view of the lifecycles still to run, from a start index. */
class LifecycleList<T> {
    private final List<T> items;
    private final int start;

    private LifecycleList(List<T> items, int start) {
        this.items = items;
        this.start = start;
    }

    static <T> LifecycleList<T> wrap(List<T> items) {
        return new LifecycleList<T>(items, 0);
    }

    boolean isEmpty() {
        return start >= items.size();
    }

    T head() {
        return items.get(start);
    }

    LifecycleList<T> tail() {
        return new LifecycleList<T>(items, start + 1);
    }
}
