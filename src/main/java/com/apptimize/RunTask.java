package com.apptimize;

import android.content.Context;

/** Runs a callback on the stored preferences while PersistentStore holds its lock. */
class RunTask extends Task {

    private final PersistentStore store;
    private final Context context;
    private final TaskCallback callback;

    RunTask(PersistentStore store, Context context, TaskCallback callback) {
        this.store = store;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.run(context, store.getPrefs(context));
    }
}
