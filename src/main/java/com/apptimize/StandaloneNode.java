package com.apptimize;

import android.view.View;

/** The node of a view bound on its own, outside an activity's tree. */
class StandaloneNode extends ViewNode {
    private Integer pageIndex;

    StandaloneNode(View view, ViewConfig viewConfig, Integer index, ViewBinder viewBinder) {
        super(view, viewConfig, index, viewBinder);
        this.pageIndex = index;
    }

    void setPageIndex(Integer pageIndex) {
        this.pageIndex = pageIndex;
    }
}
