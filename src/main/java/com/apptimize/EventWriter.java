/*
 * Events go in as JSON through a single transaction: writeAll, then commit marks the transaction
 * successful, and close ends it whether or not commit was called.
 */
package com.apptimize;

import java.util.List;

/** Writes events into the event database in one transaction. */
class EventWriter {
    private final EventTransaction transaction;

    EventWriter(EventTransaction transaction) {
        this.transaction = transaction;
    }

    void writeAll(List<Event> events) {
        for (Event event : events) {
            transaction.writeEvent(event.toJson());
        }
    }

    void commit() {
        transaction.markSuccessful();
    }

    void close() {
        transaction.end();
    }
}
