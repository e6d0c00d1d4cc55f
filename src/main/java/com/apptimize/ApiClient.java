package com.apptimize;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.SecureRandom;

/** Opens the app's connections to its server: metadata fetches and event uploads. */
class ApiClient {
    static final String METADATA_PATH = "metadata/";
    static final String EVENTS_PATH = "events/";

    final ApiSettings settings;
    final SecureRandom random;
    final ClientIdentity identity;
    final String appKey;
    final Environment2 environment;
    final ResourceCache resourceCache;
    /** The ETag of the metadata last applied, sent so that unchanged metadata is not sent again. */
    volatile String etag;

    ApiClient(ApiSettings settings, SecureRandom random, ClientIdentity identity, String appKey,
              Environment2 environment, ResourceCache resourceCache) {
        this.settings = settings;
        this.random = random;
        this.identity = identity;
        this.appKey = appKey;
        this.environment = environment;
        this.resourceCache = resourceCache;
    }

    HttpURLConnection open(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) settings.url(path + appKey).openConnection();
        connection.setRequestProperty("User-Agent", identity.toString());
        return connection;
    }
}
