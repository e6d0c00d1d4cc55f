package com.apptimize;

/** Loads one group's members and hands them to the callback. */
class LoadTask extends Task {
    final DependencyLoader loader;
    final String id;
    final LoadCallback callback;

    LoadTask(DependencyLoader loader, String id, LoadCallback callback) {
        this.loader = loader;
        this.id = id;
        this.callback = callback;
    }

    public void run() {
        callback.onLoaded(id, loader.owner.fetchMembers(id));
    }
}
