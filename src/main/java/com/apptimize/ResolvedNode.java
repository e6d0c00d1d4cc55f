package com.apptimize;

import android.view.View;

/** The node of a view of the app's own classes. */
class ResolvedNode extends ViewNode {
    ResolvedNode(View view, ViewConfig viewConfig, Integer index, ViewBinder viewBinder) {
        super(view, viewConfig, index, viewBinder);
    }
}
