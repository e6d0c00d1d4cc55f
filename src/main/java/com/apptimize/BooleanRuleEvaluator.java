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
        boolean b = this.peek();
        if (!this.experimentEvaluator.isTrafficEnabled()) {
            b = false;
        }
        if (item instanceof RangeTargetedItem && !this.screenEvaluator.peek()) {
            b = false;
        }
        if (this.experimentEvaluator.isOverrideEnabled()) {
            b = true;
        }
        if (this.idSetEvaluator.peek()) {
            b = true;
        }
        return b;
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
