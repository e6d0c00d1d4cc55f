package com.apptimize;

/** Shows each node to two visitors; goes into the node's children only if both agree. */
class TransformerChain extends DefaultVisitor {
    final Visitor first;
    final Visitor second;

    TransformerChain(Visitor first, Visitor second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean visit(Condition node) {
        return first.visit(node) & second.visit(node);
    }

    @Override
    public boolean visit(ExperimentGroup node) {
        return first.visit(node) & second.visit(node);
    }

    @Override
    public boolean visit(ExperimentRecord node) {
        return first.visit(node) & second.visit(node);
    }

    @Override
    public boolean visit(StringUtil node) {
        return first.visit(node) & second.visit(node);
    }
}
