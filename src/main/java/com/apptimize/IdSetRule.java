/*
 * Marks an experiment record as matched when its test id is in a fixed set of ids; the stack
 * default is false.
 */
package com.apptimize;

import java.util.Set;

public class IdSetRule extends StackedTransformer<ExperimentRecord, Boolean>
{
    private final Set<Long> idSet;
    
    public IdSetRule(final Set<Long> idSet) {
        super(ExperimentRecord.class, false);
        this.idSet = idSet;
    }
    
    public boolean isMatchedValue() {
        return this.peek();
    }
    
    /**
     * With an empty set, BooleanRuleEvaluator skips its id-only shortcut and falls back to its
     * other checks.
     */
    public boolean hasIds() {
        return !this.idSet.isEmpty();
    }
    
    @Override
    protected Boolean evaluate(final ExperimentRecord experimentRecord) {
        return this.idSet.contains(experimentRecord.getTestId());
    }
}
