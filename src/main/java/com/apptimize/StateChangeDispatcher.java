package com.apptimize;

/** A change of the sync manager's snapshot, handed to its listeners by NotifyListenersTask. */
class StateChangeDispatcher {
    final SyncManager2 syncManager;
    final ExperimentSnapshot from;
    final ExperimentSnapshot to;
    final StateChange change;

    StateChangeDispatcher(SyncManager2 syncManager, ExperimentSnapshot from, ExperimentSnapshot to, StateChange change) {
        this.syncManager = syncManager;
        this.from = from;
        this.to = to;
        this.change = change;
    }
}
