package com.apptimize;

/** Tells the sync manager's listeners that the metadata was processed. */
class NotifyStateTask extends Task {
    final SyncManager2 syncManager;
    final SampleInfo sampleInfo;

    NotifyStateTask(SyncManager2 syncManager, SampleInfo sampleInfo) {
        this.syncManager = syncManager;
        this.sampleInfo = sampleInfo;
    }

    public void run() {
        for (SyncListener listener : syncManager.listeners) {
            listener.onProcessed(sampleInfo);
        }
    }
}
