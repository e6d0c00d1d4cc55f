package com.apptimize;

/** After the first evaluation: stamps the stored state with the device's times. */
class RefreshCallback extends Task {

    final ExperimentManager manager;

    RefreshCallback(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.updateDeviceTimes();
    }
}
