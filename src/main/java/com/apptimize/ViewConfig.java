package com.apptimize;

import java.util.List;

/** What a view's node learns from its parent: the changes still on their way and the path so far. */
interface ViewConfig {
    VariantSet getVariants();

    List<Condition2> getConditions();
}
