package com.apptimize;

/** Called for each node of the metadata tree by kind; each returns true to go on into the node's children. */
interface Visitor {
    boolean visit(Condition condition);

    boolean visit(ExperimentGroup experiment);

    boolean visit(Scope scope);

    boolean visit(Selector selector);

    boolean visit(ExperimentRecord experiment);

    boolean visit(StringUtil stringUtil);

    boolean visit(Attribute attribute);

    boolean visit(Parameter parameter);
}
