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

    void setScreenEvaluator(ScreenRangeRule screenEvaluator) {
        this.screenEvaluator = screenEvaluator;
    }

    void setExperimentEvaluator(ExperimentEvaluator experimentEvaluator) {
        this.experimentEvaluator = experimentEvaluator;
    }

    void setIdSetEvaluator(IdSetRule idSetEvaluator) {
        this.idSetEvaluator = idSetEvaluator;
    }
}
