package com.apptimize;

import android.view.ViewGroup;

/** The node of a scrolling container. */
class ContainerNode extends ViewNode {
    ContainerNode(ViewGroup view, ViewConfig viewConfig, Integer index, ViewBinder viewBinder) {
        super(view, viewConfig, index, viewBinder);
    }
}
