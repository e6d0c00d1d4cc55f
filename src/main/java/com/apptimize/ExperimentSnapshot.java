/*
 * A snapshot pairs the stored state it came from with the evaluation's results: values by key for
 * enrolled and winner variants, test ids by name, enrolled ids, variant names and visual branches.
 * Test records are looked up by id in the state's payload, and only when that payload is a
 * Condition, so a state with no metadata yields no tests. compare diffs the enrolled ids of two
 * snapshots to drive an EnrollmentListener.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The result of evaluating the metadata: the user's variants, their values and visual branches. */
class ExperimentSnapshot {
    private final ExperimentState state;
    private final Map<String, ExperimentEntry> enrolledVariants;
    private final Map<String, ExperimentEntry> winnerVariants;
    private final Map<String, Long> testIdsByName;
    private final Set<Long> enrolledIds;
    private final Set<String> variantNames;
    private final List<ExperimentInfo> experimentInfos;

    ExperimentSnapshot(ExperimentState state, Map<String, ExperimentEntry> enrolledVariants, Map<String, ExperimentEntry> winnerVariants,
                       Map<String, Long> testIdsByName, Set<Long> enrolledIds, Set<String> variantNames, List<ExperimentInfo> experimentInfos) {
        this.state = state;
        this.enrolledVariants = enrolledVariants;
        this.winnerVariants = winnerVariants;
        this.testIdsByName = testIdsByName;
        this.enrolledIds = enrolledIds;
        this.variantNames = variantNames;
        this.experimentInfos = experimentInfos;
    }

    /** Tells the listener of each test enrolled in now and not before, and each enrolled before and not now. */
    static void compare(ExperimentSnapshot old, ExperimentSnapshot now, EnrollmentListener listener) {
        // A null snapshot counts as having no enrolments. Comparing from null reports every
        // current test as enrolled, and comparing to null reports every old one as unenrolled.
        Set<Long> before = old == null ? new HashSet<Long>() : old.getEnrolledTestIds();
        Set<Long> after = now == null ? new HashSet<Long>() : now.getEnrolledTestIds();
        for (Long id : after) {
            if (!before.contains(id)) {
                // Only ids with a record reach this point, because getEnrolledTestIds filters on
                // getTest, so the listener always gets a non-null record.
                listener.onEnrolled(now.getTest(id));
            }
        }
        for (Long id : before) {
            if (!after.contains(id)) {
                // The reason is UNKNOWN because the diff of ids carries no cause.
                listener.onUnenrolled(old.getTest(id), Apptimize.UnenrollmentReason.UNKNOWN);
            }
        }
    }

    private ExperimentRecord getTest(long id) {
        ExperimentPayload payload = state == null ? null : state.getPayload();
        // Any other payload, including the bare ExperimentPayload of a state without metadata,
        // yields null.
        return payload instanceof Condition ? ((Condition) payload).getTest(id) : null;
    }

    Collection<ExperimentRecord> getTests(Set<Long> ids) {
        List<ExperimentRecord> tests = new ArrayList<ExperimentRecord>();
        for (Long id : ids) {
            ExperimentRecord test = getTest(id);
            if (test != null) {
                tests.add(test);
            }
        }
        return tests;
    }

    /** The enrolled variant ids whose test is in the metadata. */
    Set<Long> getEnrolledTestIds() {
        Set<Long> ids = new HashSet<Long>();
        for (Long id : enrolledIds) {
            if (getTest(id) != null) {
                ids.add(id);
            }
        }
        return ids;
    }

    Set<Long> getEnrolledIds() {
        return enrolledIds;
    }

    /** The variant ids of the metadata's tests that the user is not in. */
    Set<Long> getUnenrolledIds() {
        Set<Long> ids = new HashSet<Long>();
        ExperimentPayload payload = state == null ? null : state.getPayload();
        // Each definition's test id is checked against the enrolled set. A null state gives an
        // empty set.
        for (ExperimentRecord test : payload == null ? new ArrayList<ExperimentRecord>() : payload.getDefinitions()) {
            if (!enrolledIds.contains(test.getTestId())) {
                ids.add(test.getTestId());
            }
        }
        return ids;
    }

    Map<String, Long> getTestIdsByName() {
        return testIdsByName;
    }

    Map<String, ExperimentEntry> getEnrolledVariants() {
        return enrolledVariants;
    }

    Map<String, ExperimentEntry> getWinnerVariants() {
        return winnerVariants;
    }

    ExperimentState getState() {
        return state;
    }

    List<ExperimentInfo> getExperimentInfos() {
        return experimentInfos;
    }
}
