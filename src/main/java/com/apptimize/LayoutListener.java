package com.apptimize;

import android.view.View;
import android.view.ViewTreeObserver;

/** Binds the views that a layout pass added under a node's view. */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ViewNode node;
    final View view;

    LayoutListener(ViewNode node, View view) {
        this.node = node;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        node.updateChildren();
    }
}
