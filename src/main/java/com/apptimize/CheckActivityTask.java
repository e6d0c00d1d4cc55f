package com.apptimize;

import android.app.Activity;

/**
 * Hands a RunExpectedActivityTask for the expected activity to the WorkRunner.
 */
/*package*/ class CheckActivityTask extends Task {
  final ApptimizeState state;
  final Activity expectedActivity;

  /*package*/ CheckActivityTask(ApptimizeState state,
                                Activity expectedActivity) {
    this.state = state;
    this.expectedActivity = expectedActivity;
  }

  public void run() {
    WorkRunner.run(ApptimizeState.LOG_TAG,
        new RunExpectedActivityTask(this));
  }
}
