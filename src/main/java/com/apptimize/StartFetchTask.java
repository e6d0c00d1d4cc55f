package com.apptimize;

/**
 * Hands a FetchStarter for the ExperimentManager to the WorkRunner.
 */
class StartFetchTask extends Task {
  final ExperimentManager manager;

  StartFetchTask(ExperimentManager experimentManager) {
    manager = experimentManager;
  }

  public void run() {
    WorkRunner.run(ExperimentManager.LOG_TAG, new FetchStarter(this));
  }
}
