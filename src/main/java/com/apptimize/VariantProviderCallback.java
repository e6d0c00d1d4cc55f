package com.apptimize;

import java.util.Collections;

/** Gives the variant provider the current targeting inputs; run when group members it loaded change: re-evaluates. */
class VariantProviderCallback extends Task {

    final ExperimentManager manager;

    VariantProviderCallback(ExperimentManager manager) {
        this.manager = manager;
    }

    ExperimentSnapshotBuilder get() {
        return manager.buildSnapshot();
    }

    @Override
    public void run() {
        manager.refresh(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
    }
}
