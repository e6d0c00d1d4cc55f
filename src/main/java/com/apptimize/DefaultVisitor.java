/*
 * Visitor in which every visit method accepts its node and returns true. Subclasses can override
 * only the node types they care about and inherit this behaviour for the rest.
 */
package com.apptimize;

public class DefaultVisitor implements Visitor {

    @Override
    public boolean visit(Condition condition) {
        return true;
    }

    @Override
    public boolean visit(ExperimentGroup experiment) {
        return true;
    }

    @Override
    public boolean visit(Scope scope) {
        return true;
    }

    @Override
    public boolean visit(Selector selector) {
        return true;
    }

    @Override
    public boolean visit(ExperimentRecord experiment) {
        return true;
    }

    @Override
    public boolean visit(StringUtil stringUtil) {
        return true;
    }

    @Override
    public boolean visit(Attribute attribute) {
        return true;
    }

    @Override
    public boolean visit(Parameter parameter) {
        return true;
    }
}
