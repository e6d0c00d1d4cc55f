/*
 * Fills caller-supplied collections while a visitor walk passes over tests and their variant
 * values. Both visits call peek on the enrollment evaluator, and the value visit also calls it on
 * the current-record processor. Both must therefore be set through their setters before the walk
 * starts.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** Collects what the user's test variants give: their ids, event records, values and visual branches. */
class PipelineContext extends DefaultVisitor {
    final Map<Long, EventRecord> previous;
    final Map<Long, EventRecord> activeSamples;
    final Set<Long> collectedKeys;
    final Map<String, ExperimentEntry> resultSnapshots;
    final Map<String, Long> timestamps;
    final List<ExperimentInfo> flags;
    final Environment2 context;
    private ExtraProcessor current;
    private BooleanRuleEvaluator enrolled;

    PipelineContext(Map<Long, EventRecord> previous, Map<Long, EventRecord> activeSamples, Set<Long> collectedKeys,
                    Map<String, ExperimentEntry> resultSnapshots, Map<String, Long> timestamps, List<ExperimentInfo> flags, Environment2 context) {
        this.previous = previous;
        this.activeSamples = activeSamples;
        this.collectedKeys = collectedKeys;
        this.resultSnapshots = resultSnapshots;
        this.timestamps = timestamps;
        this.flags = flags;
        this.context = context;
    }

    @Override
    public boolean visit(ExperimentRecord record) {
        // A test is passed over when the user is not enrolled in it at this point of the walk.
        if (!enrolled.peek()) {
            return false;
        }
        collectedKeys.add(record.getTestId());
        // A test seen before reuses its EventRecord from previous, so its collected timing carries
        // over. Otherwise a new record is started from the test's id, cycle, phase and name.
        if (previous.containsKey(record.getTestId())) {
            activeSamples.put(record.getTestId(), previous.get(record.getTestId()));
        } else {
            activeSamples.put(record.getTestId(), new EventRecord(new EventFilter(record.getTestId(), record.getCycle(), record.getPhase(),
                    record.getTestName()), new TimingCollector()));
        }
        return true;
    }

    @Override
    public boolean visit(StringUtil value) {
        ExperimentRecord record = current.peek();
        if (record == null || !enrolled.peek()) {
            return false;
        }
        // An entry is stored under its key, with the current record's test id kept in timestamps.
        // A later entry with the same key overwrites both maps.
        if (value instanceof ExperimentEntry) {
            String key = ((ExperimentEntry) value).getKey();
            resultSnapshots.put(key, (ExperimentEntry) value);
            timestamps.put(key, record.getTestId());
        } else if (value instanceof ChainedVariant) {
            flags.add(((ChainedVariant) value).getExperimentInfo());
        }
        return true;
    }

    void setCurrent(ExtraProcessor current) {
        this.current = current;
    }

    void setEnrolled(BooleanRuleEvaluator enrolled) {
        this.enrolled = enrolled;
    }
}
