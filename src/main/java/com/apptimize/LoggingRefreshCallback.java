package com.apptimize;

/** After a re-evaluation that a change of settings asked for: logs why it ran. */
class LoggingRefreshCallback extends Task {

    final ExperimentManager manager;
    final String reason;

    LoggingRefreshCallback(ExperimentManager manager, String reason) {
        this.manager = manager;
        this.reason = reason;
    }

    @Override
    public void run() {
        Logger.debug(ExperimentManager.LOG_TAG, reason);
    }
}
