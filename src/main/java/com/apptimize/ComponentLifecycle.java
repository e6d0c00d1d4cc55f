package com.apptimize;

/** A handler of new metadata that loads what the metadata needs before it is applied. */
interface ComponentLifecycle extends Lifecycle {
    /** Loads in the background; runs the callback once all is loaded. */
    void fetchRequest(ExperimentPayload payload, Task callback);

    /** Loads now; runs the callback whatever was loaded. */
    void fetchAll(ExperimentPayload payload, Task callback);

    @Override
    default void runOrDefer(ExperimentPayload payload, Task callback) {
        fetchRequest(payload, callback);
    }

    @Override
    default void runOrFetch(ExperimentPayload payload, Task callback) {
        fetchAll(payload, callback);
    }
}
