/*
 * Computes a TargetingState for a targeted item by running its match-any and match-all rule
 * conditions against the snapshot builder. The item's variant flag is derived from the state
 * currently on the stack. The getters expose the current top state, which BooleanRuleEvaluator
 * reads for traffic and override decisions.
 */
package com.apptimize;

import java.util.List;

public class ExperimentEvaluator extends StackedTransformer<TargetedItem, TargetingState>
{
    private final ExperimentSnapshotBuilder targetingRules;
    
    public ExperimentEvaluator(final ExperimentSnapshotBuilder targetingRules) {
        super(TargetedItem.class, TargetingState.defaultState());
        this.targetingRules = targetingRules;
    }
    
    @Override
    protected TargetingState evaluate(final TargetedItem item) {
        final boolean enabled = StackedTransformer.enabled;
        // Unlike matchesAll, which returns true for a null list, matchesAny expects the list to be
        // non-null.
        final boolean anyMatched = matchesAny(item.getMatchAnyConditions(), this.targetingRules);
        final boolean allMatched = matchesAll(item.getMatchAllConditions(), this.targetingRules);
        // The variant flag starts from the state already on the stack, and the rules below then
        // adjust it.
        boolean variantEnabled = this.isVariantEnabled();
        // Net effect: any match turns the variant off; no any-match and no all-match turns it on;
        // an all-match alone keeps the previous value. For example, with the previous state ON,
        // any false and all true, the result is ON.
        if (anyMatched) {
            variantEnabled = false;
        }
        if (!anyMatched && !allMatched) {
            variantEnabled = true;
        }
        final TargetingState result = new TargetingState(variantEnabled ? VariantState.ON : VariantState.OFF, anyMatched ? AnyMatchResult.MATCHED : AnyMatchResult.NOT_MATCHED, allMatched ? AllMatchResult.MATCHED : AllMatchResult.NOT_MATCHED);
        if (enabled) {
            Task.flag = !Task.flag;
        }
        return result;
    }
    
    // True as soon as one condition evaluates to true
    private static boolean matchesAny(final List<RuleCondition> list, final ExperimentSnapshotBuilder experimentSnapshotBuilder) {
        final boolean enabled = StackedTransformer.enabled;
        for (final RuleCondition ruleCondition : list) {
            // Boolean.TRUE.equals counts a null or non-Boolean result as not matched.
            if (Boolean.TRUE.equals(ruleCondition.evaluate(experimentSnapshotBuilder))) {
                return true;
            }
            if (enabled) {
                break;
            }
        }
        return false;
    }
    
    // True for a missing list or when every condition evaluates to true
    private static boolean matchesAll(final List<RuleCondition> list, final ExperimentSnapshotBuilder experimentSnapshotBuilder) {
        final boolean enabled = StackedTransformer.enabled;
        if (list == null) {
            return true;
        }
        for (final RuleCondition ruleCondition : list) {
            // A null or non-Boolean result fails the all-match in the same way.
            if (!Boolean.TRUE.equals(ruleCondition.evaluate(experimentSnapshotBuilder))) {
                return false;
            }
            if (enabled) {
                break;
            }
        }
        return true;
    }
    
    /**
     * These three read the state on top of the stack; they do not evaluate anything afresh.
     */
    public boolean isVariantEnabled() {
        return peek().variantEnabled;
    }
    
    public boolean isTrafficEnabled() {
        return peek().trafficEnabled;
    }
    
    public boolean isOverrideEnabled() {
        return peek().overrideEnabled;
    }
}
