package com.apptimize;

import android.widget.AdapterView;

/** The node of an adapter view, refreshed when its recycled children change. */
class AdapterViewNode extends ViewNode {
    AdapterViewNode(AdapterView view, ViewConfig viewConfig, Integer index, ViewBinder viewBinder) {
        super(view, viewConfig, index, viewBinder);
    }
}
