package com.apptimize;

/** A test-run listener that the app registers. */
final class TestRunListenerRegistration {
    final Apptimize.OnTestRunListener listener;

    TestRunListenerRegistration(Apptimize.OnTestRunListener listener) {
        this.listener = listener;
    }
}
