package com.apptimize;

/** Hands the app's enrollment listener to the running SDK. */
final class AddEnrollmentListenerStep extends Task {
    final AddEnrollmentListenerTask owner;

    AddEnrollmentListenerStep(AddEnrollmentListenerTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (Apptimize.internal != null) {
            Apptimize.internal.addEnrollmentListener(owner.listener);
        }
    }
}
