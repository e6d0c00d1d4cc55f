package com.apptimize;

/** Listens to the sync manager: snapshot changes and finished evaluations. */
interface SyncListener {
    void onStateChanged(ExperimentSnapshot from, ExperimentSnapshot to, StateChange change);

    void onProcessed(SampleInfo sampleInfo);
}
