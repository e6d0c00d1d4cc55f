package com.apptimize;

import android.view.View;

/** Tells the views of the app's own classes apart from the platform's. */
class ViewResolver {
    final ViewBinder binder;
    final ClassLoader loader;
    final BinderContext context;

    ViewResolver(ViewBinder binder, ClassLoader loader, BinderContext context) {
        this.binder = binder;
        this.loader = loader;
        this.context = context;
    }

    /** Views are resolved by their class alone, so a view needs no preparing. */
    void prepare(View view) {
    }

    static boolean isResolvable(View view) {
        return view.getClass().getClassLoader() != View.class.getClassLoader();
    }
}
