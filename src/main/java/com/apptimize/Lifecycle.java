package com.apptimize;

/** A step that readies what new metadata needs (images, group members, ...) and then runs the callback. */
interface Lifecycle {
    /** Readies what the payload needs; runs the callback once done, or not at all if it cannot be had. */
    void runOrDefer(ExperimentPayload payload, Task callback);

    /** Readies what the payload needs; runs the callback once done, even if something could not be had. */
    void runOrFetch(ExperimentPayload payload, Task callback);
}
