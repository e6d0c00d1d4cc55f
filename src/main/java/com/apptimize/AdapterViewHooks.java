package com.apptimize;

import android.widget.AdapterView;

/** Hooks adapter views so that their nodes follow their recycled children. */
class AdapterViewHooks {
    private final HierarchyListener listener;

    AdapterViewHooks(ViewBinder binder, BinderContext context) {
        this.listener = new HierarchyListener(binder);
    }

    void register(AdapterView view, AdapterViewNode node) {
        view.setOnHierarchyChangeListener(listener);
    }
}
