/*
 * Works through the list recursively. The head lifecycle receives a new fetch task built over the
 * tail as its continuation, and the callback runs once the list is empty.
 */
package com.apptimize;

/** Runs each lifecycle's runOrFetch for stored metadata in turn, then the callback. */
class FetchTask extends Task {
    final LifecycleList<Lifecycle> fetchers;
    final Task callback;
    final ExperimentPayload target;

    FetchTask(LifecycleList<Lifecycle> fetchers, Task callback, ExperimentPayload target) {
        this.fetchers = fetchers;
        this.callback = callback;
        this.target = target;
    }

    public void run() {
        if (fetchers.isEmpty()) {
            callback.run();
            return;
        }
        fetchers.head().runOrFetch(target, SyncManager2.createFetchTask(target, fetchers.tail(), callback));
    }
}
