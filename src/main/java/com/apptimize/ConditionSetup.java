package com.apptimize;

/** Lets the walk into a test variant only when the user is in it, and logs each decision. */
class ConditionSetup extends DefaultVisitor {
    final SyncManager2 owner;
    private ExperimentEvaluator evaluator;
    private IdSetRule forced;
    private BooleanRuleEvaluator enrolled;

    ConditionSetup(SyncManager2 owner) {
        this.owner = owner;
    }

    @Override
    public boolean visit(ExperimentRecord record) {
        Logger.verbose(SyncManager2.TAG, record.getTestId() + " enrolled=" + enrolled.peek() + " forced=" + forced.peek()
                + " targeted=" + evaluator.isVariantEnabled());
        return enrolled.peek();
    }

    @Override
    public boolean visit(ExperimentGroup group) {
        return false;
    }

    static ExperimentEvaluator _access$1502(ConditionSetup setup, ExperimentEvaluator evaluator) {
        setup.evaluator = evaluator;
        return evaluator;
    }

    static IdSetRule _access$1602(ConditionSetup setup, IdSetRule forced) {
        setup.forced = forced;
        return forced;
    }

    static BooleanRuleEvaluator _access$1702(ConditionSetup setup, BooleanRuleEvaluator enrolled) {
        setup.enrolled = enrolled;
        return enrolled;
    }
}
