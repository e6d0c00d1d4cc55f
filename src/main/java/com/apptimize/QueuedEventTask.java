/*
 * Carries the arguments of one event-recording call so that it can run later from a work queue.
 * run passes the metadata, URL hash, ETag and force flag unchanged to the manager's
 * recordEventNow.
 */
package com.apptimize;

/** Hands metadata to the experiment manager from its work queue. */
class QueuedEventTask extends Task {

    final ExperimentManager manager;
    final Condition metadata;
    final String urlHash;
    final String etag;
    final boolean force;

    QueuedEventTask(ExperimentManager manager, Condition metadata, String urlHash, String etag, boolean force) {
        this.manager = manager;
        this.metadata = metadata;
        this.urlHash = urlHash;
        this.etag = etag;
        this.force = force;
    }

    @Override
    public void run() {
        manager.recordEventNow(metadata, urlHash, etag, force);
    }
}
