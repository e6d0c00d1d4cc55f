package com.apptimize;

/** Completes a refresh whose stored state holds no metadata: the default snapshot is already in place. */
class ApplyDefaultTask extends Task {
    final SyncManager2 syncManager;
    final Task onComplete;

    ApplyDefaultTask(SyncManager2 syncManager, Task onComplete) {
        this.syncManager = syncManager;
        this.onComplete = onComplete;
    }

    public void run() {
        Logger.debug(SyncManager2.TAG, "default snapshot applied");
        if (onComplete != null) {
            onComplete.run();
        }
    }
}
