package com.apptimize;

/** Tells the app's experiment-run listener, on the main thread, that a test's variant ran. */
class ExperimentRunNotifier extends Task {

    final Apptimize.OnExperimentRunListener listener;
    final ExperimentRecord testRecord;
    final boolean firstRun;

    ExperimentRunNotifier(ExperimentManager manager, Apptimize.OnExperimentRunListener listener,
                          ExperimentRecord testRecord, boolean firstRun) {
        this.listener = listener;
        this.testRecord = testRecord;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        listener.onExperimentRun(testRecord.getTestName(), testRecord.getVariantName(), firstRun);
    }
}
