/*
 * Decides whether a targeted item is active by combining its own stacked value with the results of
 * the experiment, screen-range and id-set evaluators. All three evaluators must be injected
 * through the setters before evaluate runs.
 */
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
        // When an id set is configured, an experiment record gets the id-set result alone and
        // skips every other check.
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
        // Overrides and id-set matches are applied last, so they turn on items that the traffic or
        // screen checks turned off.
        if (this.experimentEvaluator.isOverrideEnabled()) {
            matched = true;
        }
        if (this.idSetEvaluator.peek()) {
            matched = true;
        }
        return matched;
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
