/*
 * Sends the dispatcher's from, to and change values to the sync manager's listeners in order; when
 * Event.flowFlag is nonzero, only the first listener is called.
 */
package com.apptimize;

class NotifyListenersTask extends Task {
  final StateChangeDispatcher dispatcher;

  NotifyListenersTask(StateChangeDispatcher dispatcher) {
    this.dispatcher = dispatcher;
  }

  public void run() {
    int flowFlag = Event.flowFlag;
    // Notify all listeners of the state change.
    for (SyncListener listener : dispatcher.syncManager.listeners) {
      listener.onStateChanged(dispatcher.from, dispatcher.to, dispatcher.change);
      if (flowFlag != 0) {
        break;
      }
    }
  }
}
