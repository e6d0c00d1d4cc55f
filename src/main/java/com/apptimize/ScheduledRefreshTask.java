package com.apptimize;

/** Off the caller's thread, after new results: stamps the stored state with the device's times. */
class ScheduledRefreshTask extends Task {

    final ExperimentManager manager;

    ScheduledRefreshTask(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.autoRefresh) {
            manager.updateDeviceTimes();
        }
    }
}
