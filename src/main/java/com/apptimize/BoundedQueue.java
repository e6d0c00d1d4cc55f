package com.apptimize;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** Keeps the newest messages up to a capacity until they can be sent. */
class BoundedQueue<T> {
    private final int capacity;
    private final LinkedList<T> items = new LinkedList<>();

    BoundedQueue(int capacity) {
        this.capacity = capacity;
    }

    synchronized void add(T item) {
        items.add(item);
        if (items.size() > capacity) {
            items.removeFirst();
        }
    }

    /** Takes out everything kept, oldest first. */
    synchronized List<T> takeAll() {
        List<T> taken = new ArrayList<>(items);
        items.clear();
        return taken;
    }
}
