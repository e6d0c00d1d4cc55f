package com.apptimize;

import java.util.HashSet;
import java.util.Set;

class VariantNameCollector extends DefaultVisitor {
    private final Set<String> names = new HashSet<String>();
    private IdSetRule currentScope;
    private ExperimentEvaluator variantGroup;

    public VariantNameCollector() {
    }

    @Override
    public boolean visit(ExperimentRecord record) {
        if (currentScope.hasIds()) {
            if (currentScope.isMatchedValue()) {
                names.add(record.getVariantName());
                return true;
            } else {
                return true;
            }
        }
        if (!variantGroup.isVariantEnabled()) {
            names.add(record.getVariantName());
        }
        return true;
    }

    static IdSetRule _access$602(VariantNameCollector collector, IdSetRule scope) {
        collector.currentScope = scope;
        return scope;
    }

    static ExperimentEvaluator _access$702(VariantNameCollector collector, ExperimentEvaluator group) {
        collector.variantGroup = group;
        return group;
    }

    static Set<String> _access$800(VariantNameCollector collector) {
        return collector.names;
    }
}
