package com.apptimize;

/** Keeps the test variant that the walk is in. */
class ExtraProcessor extends StackedTransformer<ExperimentRecord, ExperimentRecord> {
    ExtraProcessor() {
        super(ExperimentRecord.class, null);
    }

    @Override
    protected ExperimentRecord evaluate(ExperimentRecord record) {
        return record;
    }
}
