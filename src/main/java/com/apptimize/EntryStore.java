package com.apptimize;

/** The owner of a SortedEntrySet. */
class EntryStore {
}
