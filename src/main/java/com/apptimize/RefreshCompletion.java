package com.apptimize;

/** Runs once the experiments have been re-evaluated: stores the result, then the caller's callback. */
class RefreshCompletion extends Task {

    final ExperimentManager manager;
    final boolean settingsChanged;
    final SampleInfo records;
    final Task callback;

    RefreshCompletion(ExperimentManager manager, boolean settingsChanged, SampleInfo records, Task callback) {
        this.manager = manager;
        this.settingsChanged = settingsChanged;
        this.records = records;
        this.callback = callback;
    }

    @Override
    public void run() {
        manager.persistState(settingsChanged, records);
        callback.run();
    }
}
