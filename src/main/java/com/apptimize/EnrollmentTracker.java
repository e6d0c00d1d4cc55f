package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** When this user entered each enrolled test, and in which phase of it the user last took part. */
class EnrollmentTracker {

    private final Map<Long, Long> timestamps = new HashMap<>();
    private final Map<Long, Integer> participationPhases = new HashMap<>();

    synchronized void update(ExperimentSnapshot snapshot) {
        if (snapshot == null) {
            return;
        }
        Set<Long> enrolled = snapshot.getEnrolledIds();
        timestamps.keySet().retainAll(enrolled);
        participationPhases.keySet().retainAll(enrolled);
        for (Long testId : enrolled) {
            if (!timestamps.containsKey(testId)) {
                timestamps.put(testId, System.currentTimeMillis());
            }
        }
    }

    /** @return true if this is the user's first participation in this phase of the test */
    synchronized boolean recordParticipation(long testId, int phase) {
        Integer previous = participationPhases.put(testId, phase);
        return previous == null || previous != phase;
    }

    synchronized boolean hasParticipated(long testId) {
        return participationPhases.containsKey(testId);
    }

    synchronized Map<Long, Long> getTimestamps() {
        return new HashMap<>(timestamps);
    }
}
