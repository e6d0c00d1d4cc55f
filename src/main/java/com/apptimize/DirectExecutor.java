/*
 * Runs every task at once on the calling thread, ignoring the payload on both paths.
 */
package com.apptimize;

public class DirectExecutor implements Lifecycle {
    @Override
    public void runOrDefer(ExperimentPayload payload, Task task) {
        task.run();
    }

    @Override
    public void runOrFetch(ExperimentPayload payload, Task task) {
        task.run();
    }
}
