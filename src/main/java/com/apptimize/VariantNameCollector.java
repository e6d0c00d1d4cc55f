/*
 * Collects variant names from visited records into a set. When the current IdSetRule has ids, a
 * name is kept only if that rule reports a matched value. Otherwise, a name is kept only when the
 * evaluator says the variant is not enabled.
 */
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
        // setCurrentScope must be called before any visit, and setVariantGroup before any visit
        // where the scope has no ids. Otherwise this throws NullPointerException.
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

    void setCurrentScope(IdSetRule scope) {
        this.currentScope = scope;
    }

    void setVariantGroup(ExperimentEvaluator group) {
        this.variantGroup = group;
    }

    /**
     * Returns the live set, not a copy.
     */
    Set<String> getNames() {
        return names;
    }
}
