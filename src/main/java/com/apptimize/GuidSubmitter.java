package com.apptimize;

/** Sends the device's GUID to the server, so that a developer can find the device. */
class GuidSubmitter {
    static final String LOG_TAG = GuidSubmitter.class.getSimpleName();
    static final String GUID_PATH = "guid";

    final ResourceCache resourceCache;

    GuidSubmitter(ResourceCache resourceCache) {
        this.resourceCache = resourceCache;
    }

    void submit(String guid) {
        new SubmitGuidTask(this, resourceCache, guid).run();
    }
}
