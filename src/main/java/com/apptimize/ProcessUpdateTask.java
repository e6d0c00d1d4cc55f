/*
 * Carries a snapshot of an update, taken when the task was built. When run, it hands all of it to
 * the sync manager's applyIfNewer and then runs the optional completion task.
 */
package com.apptimize;

import java.util.Set;

/** Once the lifecycles are ready, evaluates the stored metadata unless newer is applied, then completes. */
class ProcessUpdateTask extends Task {
    final SyncManager2 syncManager;
    final ExperimentPayload current;
    final SampleInfo sampleInfo;
    final ExperimentState metaData;
    final Set<Long> enrolledKeys;
    final boolean enrollOnly;
    final ExperimentSnapshotBuilder flags;
    final Task onComplete;

    ProcessUpdateTask(SyncManager2 syncManager, ExperimentPayload current, SampleInfo sampleInfo, ExperimentState metaData,
                      Set<Long> enrolledKeys, boolean enrollOnly, ExperimentSnapshotBuilder flags, Task onComplete) {
        this.syncManager = syncManager;
        this.current = current;
        this.sampleInfo = sampleInfo;
        this.metaData = metaData;
        this.enrolledKeys = enrolledKeys;
        this.enrollOnly = enrollOnly;
        this.flags = flags;
        this.onComplete = onComplete;
    }

    public void run() {
        syncManager.applyIfNewer(current, sampleInfo, metaData, enrolledKeys, enrollOnly, flags);
        // onComplete may be null. It runs on the same thread right after applyIfNewer returns, and
        // not at all if that call throws.
        if (onComplete != null) {
            onComplete.run();
        }
    }
}
