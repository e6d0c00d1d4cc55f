package com.apptimize;

import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/** Keeps each loaded member list; runs the callback once all are in (in DEFER mode, only if none failed). */
class KeyCallback implements LoadCallback {
    final DependencyLoader loader;
    final AtomicInteger count;
    final Task callback;
    final SyncMode mode;

    KeyCallback(DependencyLoader loader, AtomicInteger count, Task callback, SyncMode mode) {
        this.loader = loader;
        this.count = count;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public void onLoaded(String id, Set<String> members) {
        if (members != null) {
            loader.owner.registry.put(id, members);
        } else if (mode == SyncMode.DEFER) {
            Logger.warn(SyncManager.TAG, id);
            return;
        }
        if (count.decrementAndGet() == 0) {
            callback.run();
        }
    }
}
