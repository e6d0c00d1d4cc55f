/*
 * Resumes the transport only when it is idle. The check and the resume share the transport's lock,
 * so no state change can slip in between them.
 */
package com.apptimize;

class ResumeIfIdleTask extends Task {
  final Transport transport;

  ResumeIfIdleTask(Transport transport) {
    this.transport = transport;
  }

  public void run() {
    synchronized (transport) {
      if (transport.state == ConnectionState.IDLE) {
        transport.resume();
      }
    }
  }
}
