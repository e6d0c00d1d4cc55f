/*
 * Deferred work item that refreshes one adapter-view node when run; the holder is stored, but run
 * never reads it.
 */
package com.apptimize;

class AdapterViewRefreshTask extends Task {
  final NodeHolder holder;
  final AdapterViewNode adapterViewNode;

  AdapterViewRefreshTask(NodeHolder holder, AdapterViewNode adapterViewNode) {
    this.holder = holder;
    this.adapterViewNode = adapterViewNode;
  }

  public void run() {
    adapterViewNode.refresh();
  }
}
