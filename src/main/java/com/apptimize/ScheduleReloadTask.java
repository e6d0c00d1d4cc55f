package com.apptimize;

/** Asks the sync manager to reload a pending state. */
class ScheduleReloadTask extends Task {
    final SyncManager2 syncManager;

    ScheduleReloadTask(SyncManager2 syncManager) {
        this.syncManager = syncManager;
    }

    public void run() {
        syncManager.refreshState();
    }
}
