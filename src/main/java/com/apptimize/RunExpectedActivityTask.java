package com.apptimize;

/**
 * Passes the expected activity of the CheckActivityTask back to its state.
 */
class RunExpectedActivityTask extends Task {
  final CheckActivityTask check;

  RunExpectedActivityTask(CheckActivityTask check) {
    this.check = check;
  }

  public void run() {
    check.state.setActivity(check.expectedActivity);
  }
}
