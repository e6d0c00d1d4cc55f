/*
 * Forwards enrollment callbacks to the experiment manager. Each enrolled or unenrolled record,
 * with the unenrollment reason where there is one, goes unchanged to the matching notify method.
 */
package com.apptimize;

/** Turns the differences between two snapshots into enrollment notices. */
class SnapshotDiffHandler implements EnrollmentListener {

    final ExperimentManager manager;

    SnapshotDiffHandler(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void onEnrolled(ExperimentRecord experimentRecord) {
        manager.notifyEnrolled(experimentRecord);
    }

    @Override
    public void onUnenrolled(ExperimentRecord experimentRecord, Apptimize.UnenrollmentReason reason) {
        manager.notifyUnenrolled(experimentRecord, reason);
    }
}
