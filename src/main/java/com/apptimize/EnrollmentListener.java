/*
 * Callbacks for an experiment record entering enrollment or leaving it, with a reason.
 */
package com.apptimize;

public interface EnrollmentListener {
    void onEnrolled(ExperimentRecord experimentRecord);

    void onUnenrolled(ExperimentRecord experimentRecord, Apptimize.UnenrollmentReason unenrollmentReason);
}
