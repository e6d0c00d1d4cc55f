/*
 * Each store callback maps to one manager call: a state change makes the manager compare the two
 * snapshots, and a processed sample makes it apply its snapshot with false and the sample info.
 */
package com.apptimize;

/** Hands the experiment store's news to the experiment manager. */
class ExperimentStoreListener implements SyncListener {

    final ExperimentManager manager;

    ExperimentStoreListener(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void onStateChanged(ExperimentSnapshot from, ExperimentSnapshot to, StateChange change) {
        manager.compareSnapshots(from, to);
    }

    @Override
    public void onProcessed(SampleInfo sampleInfo) {
        manager.applySnapshot(false, sampleInfo);
    }
}
