/*
 * Holds the root view weakly and, on scroll, asks the binder for the root's tracked node and
 * updates that node's children; nothing happens if the root was never set, has been collected or
 * has no binding.
 */
package com.apptimize;

import android.view.View;

import java.lang.ref.WeakReference;

/** Binds the views that scrolled into a root view's tree. */
class ViewScanner {
    final ViewBinder binder;
    private WeakReference<View> root = new WeakReference<>(null);

    ViewScanner(ViewBinder binder) {
        this.binder = binder;
    }

    void setRoot(View view) {
        root = new WeakReference<>(view);
    }

    void onScroll() {
        View view = root.get();
        TrackedNode node = view == null ? null : binder.findBinding(view);
        if (node != null) {
            node.updateChildren();
        }
    }
}
