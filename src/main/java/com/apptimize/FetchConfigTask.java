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

  FetchConfigTask(ExperimentManager experimentManager, Condition handles,
                  String previousUrlHash, String myETag, boolean forceOverride) {
    manager = experimentManager;
    metaData = handles;
    urlHash = previousUrlHash;
    etag = myETag;
    force = forceOverride;
  }

  public void run() {
    manager.recordEventNow(metaData, urlHash, etag, force);
  }
}
