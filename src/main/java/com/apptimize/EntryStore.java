package com.apptimize;

/** The owner of a SortedEntrySet; no job reaches it. */
class EntryStore {
}
