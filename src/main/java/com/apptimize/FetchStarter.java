/*
 * run opens the metadata request on the uploader's ApiClient and runs it on the current thread,
 * with this object as the RequestHandler callback. On success, the body is parsed as a Condition
 * and handed, with the URL hash and the response ETag, to a FetchConfigTask that runs inline.
 */
package com.apptimize;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;

/** Fetches the app's metadata and hands it, with its URL hash and ETag, to the ExperimentManager. */
class FetchStarter extends Task implements RequestHandler.Callback {
    static final String LOG_TAG = FetchStarter.class.getSimpleName();

    final StartFetchTask owner;
    private ApiClient client;
    private String urlHash;

    FetchStarter(StartFetchTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        client = owner.manager.uploader.apiClient;
        try {
            HttpURLConnection connection = client.open(ApiClient.METADATA_PATH);
            // The hex hash of the full request URL is kept with the metadata it fetched.
            urlHash = Integer.toHexString(connection.getURL().toString().hashCode());
            // Sending the last ETag lets the server answer 304, which onFailure logs as unchanged.
            if (client.etag != null) {
                connection.setRequestProperty("If-None-Match", client.etag);
            }
            new NetworkRequestTask(new RequestHandler(connection, null, this)).run();
        } catch (IOException e) {
            onError(e);
        }
    }

    @Override
    public void onSuccess(String body, String etag) {
        try {
            Condition metadata = Condition.fromJson(new JSONObject(body), client.environment);
            new FetchConfigTask(owner.manager, metadata, urlHash, etag, false).run();
            // The ETag is saved only after parsing and the config task succeed, so a failed body
            // is fetched again next time instead of matching as unchanged.
            client.etag = etag;
        } catch (Exception e) {
            onError(e);
        }
    }

    @Override
    public void onFailure(int code, String message) {
        if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
            Logger.debug(LOG_TAG, "metadata unchanged");
        } else {
            Logger.warn(LOG_TAG, "metadata fetch failed: " + code + " " + message);
        }
    }

    @Override
    public void onError(Exception e) {
        Logger.warn(LOG_TAG, "metadata fetch failed", e);
    }
}
