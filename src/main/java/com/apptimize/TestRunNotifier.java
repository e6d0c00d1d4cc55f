package com.apptimize;

/** Tells the app's test-run listener, on the main thread, that a test's variant ran. */
class TestRunNotifier extends Task {

    final Apptimize.OnTestRunListener listener;
    final ApptimizeTestInfo testInfo;
    final boolean firstRun;

    TestRunNotifier(ExperimentManager manager, Apptimize.OnTestRunListener listener,
                    ApptimizeTestInfo testInfo, boolean firstRun) {
        this.listener = listener;
        this.testInfo = testInfo;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        listener.onTestRun(testInfo, firstRun);
    }
}
