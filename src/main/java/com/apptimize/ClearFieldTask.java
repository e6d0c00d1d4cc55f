package com.apptimize;

/**
 * Clears the value of the field of the specific class.
 */
/*package*/ class ClearFieldTask extends Task {
  final FieldHolder holder;

  /*package*/ ClearFieldTask(FieldHolder holder) {
    this.holder = holder;
  }

  public void run() {
    synchronized (this) {
      holder.value = null;
    }
  }
}
