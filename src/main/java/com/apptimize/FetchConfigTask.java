package com.apptimize;

/**
 * Forwards the captured metadata, URL hash and ETag to the experiment manager.
 */
class FetchConfigTask extends Task {
  final ExperimentManager manager;
  final Condition metaData;
  final String urlHash;
  final String etag;
  final boolean force;

  FetchConfigTask(ExperimentManager experimentManager, Condition metadata,
                  String urlHash, String etag, boolean force) {
    manager = experimentManager;
    metaData = metadata;
    this.urlHash = urlHash;
    this.etag = etag;
    this.force = force;
  }

  public void run() {
    manager.recordEventNow(metaData, urlHash, etag, force);
  }
}
