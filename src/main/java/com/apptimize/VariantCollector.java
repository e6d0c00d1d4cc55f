/*
 * Visitor that appends each visited ExperimentRecord and ExperimentGroup to the caller's raw list
 * in the order they are visited. It always returns true, so the traversal continues.
 */
package com.apptimize;

import java.util.List;

class VariantCollector extends DefaultVisitor {
    final List variants;
    final Condition condition;

    VariantCollector(Condition condition, List variants) {
        this.condition = condition;
        this.variants = variants;
    }

    @Override
    public boolean visit(ExperimentRecord variant) {
        this.variants.add(variant);
        return true;
    }

    @Override
    public boolean visit(ExperimentGroup experiment) {
        this.variants.add(experiment);
        return true;
    }
}
