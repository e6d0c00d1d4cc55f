package com.apptimize;

import android.view.View;

/** The node of a view that needs no special handling. */
class GenericViewNode extends ViewNode {
    GenericViewNode(View view, ViewConfig viewConfig, Integer index, ViewBinder viewBinder) {
        super(view, viewConfig, index, viewBinder);
    }
}
