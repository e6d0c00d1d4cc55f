package com.apptimize;

/** What ExperimentManager.attachHook hands a HookSource. */
class HookCallback {

    final ExperimentManager manager;

    HookCallback(ExperimentManager manager) {
        this.manager = manager;
    }
}
