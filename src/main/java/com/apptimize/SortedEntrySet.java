/*
 * A raw TreeSet that holds a reference to the EntryStore passed in.
 */
package com.apptimize;

import java.util.TreeSet;

class SortedEntrySet extends TreeSet {
    final EntryStore outer;

    SortedEntrySet(EntryStore store) {
        this.outer = store;
    }
}
