package com.apptimize;

/** Hands the app's test-run listener to the running SDK. */
final class AddTestRunListenerStep extends Task {
    final AddTestRunListenerTask owner;

    AddTestRunListenerStep(AddTestRunListenerTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        new RegisterTestRunListenerTask(new TestRunListenerRegistration(owner.listener)).run();
    }
}
