package com.apptimize;

import java.util.List;

/** A metadata node that targeting rules decide on. */
interface TargetedItem extends ConfigNode {
    /** Rules of which any one holding is enough; never null. */
    List<RuleCondition> getMatchAnyConditions();

    /** Rules that must all hold; null when there are none. */
    List<RuleCondition> getMatchAllConditions();
}
