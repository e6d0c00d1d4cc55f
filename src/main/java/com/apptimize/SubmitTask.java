/*
 * Posts the owner's GUID, UTF-8 encoded, as the body of a POST to the GUID path opened by the
 * owner's API client. It then only logs the outcome: success at debug level, an HTTP failure or an
 * exception as a warning.
 */
package com.apptimize;

import java.io.IOException;
import java.net.HttpURLConnection;

/** Posts the GUID of a SubmitGuidTask to the server. */
class SubmitTask extends Task implements RequestHandler.Callback {
    final SubmitGuidTask owner;

    SubmitTask(SubmitGuidTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = owner.apiClient.open(GuidSubmitter.GUID_PATH);
            connection.setRequestMethod("POST");
            // run() is called directly, so the request starts on the thread already running this
            // task, with this object as its callback.
            new NetworkRequestTask(new RequestHandler(connection, owner.guid.getBytes("UTF-8"), this)).run();
        } catch (IOException e) {
            onError(e);
        }
    }

    @Override
    public void onSuccess(String body, String etag) {
        Logger.debug(GuidSubmitter.LOG_TAG, "GUID submitted");
    }

    @Override
    public void onFailure(int code, String message) {
        Logger.warn(GuidSubmitter.LOG_TAG, "GUID not submitted: " + code + " " + message);
    }

    @Override
    public void onError(Exception e) {
        Logger.warn(GuidSubmitter.LOG_TAG, "GUID not submitted", e);
    }
}
