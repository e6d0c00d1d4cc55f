package com.apptimize;

/** What the targeting rules decided for a node: variant on or off, and whether its any- and all-rules held. */
class TargetingState {
    final boolean variantEnabled;
    final boolean overrideEnabled;
    final boolean trafficEnabled;

    TargetingState(VariantState variant, AnyMatchResult any, AllMatchResult all) {
        variantEnabled = variant == VariantState.ON;
        overrideEnabled = any == AnyMatchResult.MATCHED;
        trafficEnabled = all == AllMatchResult.MATCHED;
    }

    /** Above every node: variants on, no override, traffic let through. */
    static TargetingState defaultState() {
        return new TargetingState(VariantState.ON, AnyMatchResult.NOT_MATCHED, AllMatchResult.MATCHED);
    }
}
