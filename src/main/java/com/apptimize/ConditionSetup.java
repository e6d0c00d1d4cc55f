/*
 * Decides, during a metadata walk, which test variants are entered. A variant's children are
 * visited only while the enrolled evaluator says true, and groups are never entered.
 */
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
        // The forced and targeted values are only logged; enrolled.peek() alone decides. All three
        // setters must run before the walk, because each field is dereferenced here.
        Logger.verbose(SyncManager2.TAG, record.getTestId() + " enrolled=" + enrolled.peek() + " forced=" + forced.peek()
                + " targeted=" + evaluator.isVariantEnabled());
        return enrolled.peek();
    }

    @Override
    public boolean visit(ExperimentGroup group) {
        // Returning false keeps the walk out of the children of every group.
        return false;
    }

    void setEvaluator(ExperimentEvaluator evaluator) {
        this.evaluator = evaluator;
    }

    void setForced(IdSetRule forced) {
        this.forced = forced;
    }

    void setEnrolled(BooleanRuleEvaluator enrolled) {
        this.enrolled = enrolled;
    }
}
