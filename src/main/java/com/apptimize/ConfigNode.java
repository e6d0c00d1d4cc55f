package com.apptimize;

import java.util.List;

/** A node of the experiment metadata tree. */
interface ConfigNode {
    /** Calls the visitor's method for this node's kind; true to go on into the children. */
    boolean accept(Visitor visitor);

    List<? extends ConfigNode> getChildren();
}
