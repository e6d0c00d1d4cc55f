package com.apptimize;

/** Tells the app's enrollment listener, on the main thread, that the user entered a test. */
class EnrolledNotifier extends Task {

    final Apptimize.OnTestEnrollmentChangedListener listener;
    final ApptimizeTestInfo testInfo;

    EnrolledNotifier(ExperimentManager manager, Apptimize.OnTestEnrollmentChangedListener listener,
                     ApptimizeTestInfo testInfo) {
        this.listener = listener;
        this.testInfo = testInfo;
    }

    @Override
    public void run() {
        listener.onEnrolledInTest(testInfo);
    }
}
