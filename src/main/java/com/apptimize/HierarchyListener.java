/*
 * Reacts to any child added to or removed from a watched view group by scheduling an
 * AdapterViewRefreshTask on the binder's events, but only when that group is bound to an
 * AdapterViewNode.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

/** Refreshes an adapter view's node when the adapter view adds or removes a child. */
class HierarchyListener implements ViewGroup.OnHierarchyChangeListener {
    final ViewBinder binder;

    HierarchyListener(ViewBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        refresh(parent);
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        refresh(parent);
    }

    private void refresh(View parent) {
        TrackedNode node = binder.findBinding(parent);
        // A null binding fails instanceof, so unbound parents and other node kinds are skipped.
        if (node instanceof AdapterViewNode) {
            binder.getEvents().schedule(new AdapterViewRefreshTask(null, (AdapterViewNode) node));
        }
    }
}
