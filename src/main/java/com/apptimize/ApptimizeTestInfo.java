/*
 * Holds a fixed snapshot of one test enrollment for the app to read. The package builds it through
 * its constructor with every value at once, and the final fields can't change afterwards. The app
 * sees only the test name, the variant name and whether the user has participated; every other
 * field stays visible to the package alone.
 */
package com.apptimize;

import java.util.Date;

/** What the app may read about a test this user is enrolled in. */
public class ApptimizeTestInfo {

    /**
     * No field has a setter, and code in the package reads them directly; each Date field holds
     * the very object passed in, so a change made to that Date elsewhere shows here.
     */
    final String testName;
    final long enrolledVariantId;
    final String enrolledVariantLabel;
    final String enrolledVariantName;
    final long testId;
    final Date testStartedDate;
    final Date testEnrolledDate;
    final boolean userHasParticipated;
    final long cycle;
    final long currentPhase;
    final int participationPhase;
    final String customerUserId;
    final String anonymousUserId;

    /**
     * Each argument goes to the field of the same name, and nothing is checked, so null names or
     * dates are kept as given.
     */
    ApptimizeTestInfo(String testName, long enrolledVariantId, String enrolledVariantLabel,
                      String enrolledVariantName, long testId, Date testStartedDate, Date testEnrolledDate,
                      boolean userHasParticipated, long cycle, long currentPhase, int participationPhase,
                      String customerUserId, String anonymousUserId) {
        this.testName = testName;
        this.enrolledVariantId = enrolledVariantId;
        this.enrolledVariantLabel = enrolledVariantLabel;
        this.enrolledVariantName = enrolledVariantName;
        this.testId = testId;
        this.testStartedDate = testStartedDate;
        this.testEnrolledDate = testEnrolledDate;
        this.userHasParticipated = userHasParticipated;
        this.cycle = cycle;
        this.currentPhase = currentPhase;
        this.participationPhase = participationPhase;
        this.customerUserId = customerUserId;
        this.anonymousUserId = anonymousUserId;
    }

    public String getTestName() {
        return testName;
    }

    public String getEnrolledVariantName() {
        return enrolledVariantName;
    }

    public boolean userHasParticipated() {
        return userHasParticipated;
    }
}
