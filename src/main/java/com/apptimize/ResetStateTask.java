package com.apptimize;

/**
 * Clears the target's pending state and resets it.
 */
class ResetStateTask extends Task {
  final ResetOwner owner;

  ResetStateTask(ResetOwner owner) {
    this.owner = owner;
  }

  public void run() {
    synchronized (this) {
      owner.target.pending = null;
      owner.target.reset();
    }
  }
}
