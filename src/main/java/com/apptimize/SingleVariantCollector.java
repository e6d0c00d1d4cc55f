/*
 * Visitor that appends each ExperimentRecord it visits to the caller's list and keeps the
 * traversal going. Other node types get the default behaviour.
 */
package com.apptimize;

import java.util.List;

class SingleVariantCollector extends DefaultVisitor {
    final List variants;
    final Condition condition;

    SingleVariantCollector(Condition condition, List variants) {
        this.condition = condition;
        this.variants = variants;
    }

    @Override
    public boolean visit(ExperimentRecord variant) {
        this.variants.add(variant);
        return true;
    }
}
