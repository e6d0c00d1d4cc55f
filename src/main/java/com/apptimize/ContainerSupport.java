/*
 * Decides whether a view is a scrolling container, judged only by its class; the held binder
 * context plays no part in the check.
 */
package com.apptimize;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

/** Tells the scrolling containers apart from other views. */
class ContainerSupport {
    final BinderContext context;

    ContainerSupport(BinderContext context) {
        this.context = context;
    }

    /**
     * Subclasses of either scroll view match too, because instanceof is used, and a null view
     * gives false.
     */
    static boolean isContainer(View view) {
        return view instanceof ScrollView || view instanceof HorizontalScrollView;
    }
}
