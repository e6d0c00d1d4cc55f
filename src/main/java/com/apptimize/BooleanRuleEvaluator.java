package com.apptimize;

class BooleanRuleEvaluator extends StackedTransformer<TargetedItem, Boolean>
{
    private ExperimentEvaluator experimentEvaluator;
    private ScreenRangeRule screenEvaluator;
    private IdSetRule idSetEvaluator;
    
    public BooleanRuleEvaluator() {
        super(TargetedItem.class, true);
    }
    
    @Override
    protected Boolean evaluate(final TargetedItem item) {
        if (this.idSetEvaluator.hasIds() && item instanceof ExperimentRecord) {
            return this.idSetEvaluator.isMatchedValue();
        }
        boolean matched = this.peek();
        if (!this.experimentEvaluator.isTrafficEnabled()) {
            matched = false;
        }
        if (item instanceof RangeTargetedItem && !this.screenEvaluator.peek()) {
            matched = false;
        }
        if (this.experimentEvaluator.isOverrideEnabled()) {
            matched = true;
        }
        if (this.idSetEvaluator.peek()) {
            matched = true;
        }
        return matched;
    }

    static ScreenRangeRule _access$1102(final BooleanRuleEvaluator evaluator, final ScreenRangeRule screenEvaluator) {
        evaluator.screenEvaluator = screenEvaluator;
        return screenEvaluator;
    }

    static ExperimentEvaluator _access$1202(final BooleanRuleEvaluator evaluator, final ExperimentEvaluator experimentEvaluator) {
        evaluator.experimentEvaluator = experimentEvaluator;
        return experimentEvaluator;
    }

    static IdSetRule _access$1302(final BooleanRuleEvaluator evaluator, final IdSetRule idSetEvaluator) {
        evaluator.idSetEvaluator = idSetEvaluator;
        return idSetEvaluator;
    }
}
