package com.apptimize;

public class DirectExecutor implements Lifecycle {
    @Override
    public void executeLater(ExperimentPayload payload, Task task) {
        task.run();
    }

    @Override
    public void execute(ExperimentPayload payload, Task task) {
        task.run();
    }
}
