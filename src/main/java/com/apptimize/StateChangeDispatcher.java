package com.apptimize;

/** A change of the sync manager's snapshot, handed to its listeners by NotifyListenersTask. */
class StateChangeDispatcher {
    final SyncManager2 syncManager;
    final ExperimentSnapshot from;
    final ExperimentSnapshot to;
    final StateChange onOtherProcess;

    StateChangeDispatcher(SyncManager2 syncManager, ExperimentSnapshot from, ExperimentSnapshot to, StateChange onOtherProcess) {
        this.syncManager = syncManager;
        this.from = from;
        this.to = to;
        this.onOtherProcess = onOtherProcess;
    }
}
