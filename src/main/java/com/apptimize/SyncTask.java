/*
 * Runs the lifecycles one after another: the head gets the metadata and a continuation that
 * SyncManager2.createSyncTask builds over the tail, and the callback runs once the list is empty.
 */
package com.apptimize;

/** Runs each lifecycle's runOrDefer for new metadata in turn, then the callback. */
class SyncTask extends Task {
    final LifecycleList<Lifecycle> fetchers;
    final Task callback;
    final ExperimentPayload target;

    SyncTask(LifecycleList<Lifecycle> fetchers, Task callback, ExperimentPayload target) {
        this.fetchers = fetchers;
        this.callback = callback;
        this.target = target;
    }

    public void run() {
        if (fetchers.isEmpty()) {
            callback.run();
            return;
        }
        fetchers.head().runOrDefer(target, SyncManager2.createSyncTask(target, fetchers.tail(), callback));
    }
}
