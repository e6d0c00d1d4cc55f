package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/** Walks the metadata from its root, keeping the added transformers' stacks, and shows each node to a visitor. */
class ConditionCollector extends DefaultVisitor {
    final Visitor visitor;
    final List<StackedTransformer<?, ?>> transformers = new ArrayList<StackedTransformer<?, ?>>();

    ConditionCollector(Visitor visitor) {
        this.visitor = visitor;
    }

    ConditionCollector add(StackedTransformer<?, ?> transformer) {
        transformers.add(transformer);
        return this;
    }

    @Override
    public boolean visit(Condition condition) {
        walk(condition, visitor, transformers, null);
        return false;
    }

    /** Places the tracker (if any) and pushes the node on each transformer, visits it and, if the visitor agrees, its children; then pops it. */
    static void walk(ConfigNode node, Visitor visitor, List<StackedTransformer<?, ?>> transformers, ScreenTracker tracker) {
        if (tracker != null) {
            tracker.enter(node);
        }
        for (StackedTransformer<?, ?> transformer : transformers) {
            transformer.push(node);
        }
        if (node.accept(visitor)) {
            for (ConfigNode child : node.getChildren()) {
                walk(child, visitor, transformers, tracker);
            }
        }
        for (int i = transformers.size() - 1; i >= 0; i--) {
            transformers.get(i).pop(node);
        }
    }
}
