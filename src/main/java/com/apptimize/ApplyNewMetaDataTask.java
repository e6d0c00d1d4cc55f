/*
 * Applies a metadata update through the sync manager unless the current snapshot is already newer.
 * It stores the new experiment state in the active store, then passes the metadata, previous
 * results, forced variants and a filter state stamped with this sequence number to processUpdate.
 * The optional completion callback runs only when the update was applied, not when it is skipped.
 */
package com.apptimize;

import java.util.Set;

/**
 * Tells the SyncManager to apply new MetaData.
 */
/*package*/ class ApplyNewMetaDataTask extends Task {
  final SyncManager2 syncManager;
  final int sequenceNumber;
  final ExperimentState newMetaMetaData;
  final Condition newMetaData;
  final Task completionCallback;
  final SampleInfo previousResultsV3;
  final Set variantsForced;
  final boolean variantsForcedShowHotfixes;
  final ExperimentSnapshotBuilder filterState;

  /*package*/ ApplyNewMetaDataTask(SyncManager2 syncManager,
                                   int sequenceNumber,
                                   ExperimentState newMetaMetaData,
                                   Condition newMetaData,
                                   SampleInfo previousResultsV3,
                                   Set variantsForced,
                                   boolean variantsForcedShowHotfixes,
                                   ExperimentSnapshotBuilder filterState,
                                   Task completionCallback
  ) {
    this.syncManager = syncManager;
    this.sequenceNumber = sequenceNumber;
    this.newMetaMetaData = newMetaMetaData;
    this.newMetaData = newMetaData;
    this.completionCallback = completionCallback;
    this.previousResultsV3 = previousResultsV3;
    this.variantsForced = variantsForced;
    this.variantsForcedShowHotfixes = variantsForcedShowHotfixes;
    this.filterState = filterState;
  }

  public void run() {
    // If we know that this state is obsolete already, skip it.
    ExperimentState currentSnapshot = syncManager.getCurrentSnapshot();
    // Skipping needs all three conditions: a current snapshot exists, its payload timestamp is
    // strictly greater than sequenceNumber, and its label equals Utils.getLabel(). For example, a
    // snapshot at timestamp 12 skips update 10, but one at timestamp 10 does not.
    if (currentSnapshot != null &&
        currentSnapshot.getPayload().getTimestamp() > sequenceNumber &&
        currentSnapshot.getLabel() != null &&
        Utils.getLabel().equals(currentSnapshot.getLabel())) {
      return;
    }

    syncManager.activeStore.store(newMetaMetaData);
    syncManager.processUpdate(newMetaData,
                              previousResultsV3,
                              newMetaMetaData,
                              variantsForced,
                              variantsForcedShowHotfixes,
                              filterState.withTimestamp(sequenceNumber));

    if (completionCallback != null) {
      completionCallback.run();
    }
  }
}
