package com.apptimize;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

/** Where the server is: its base URL, from the app's properties. */
final class ApiSettings {
    /** The property that gives the server's base URL, e.g. http://127.0.0.1:8080/ */
    static final String URL_KEY = "server_url";
    /** The property that gives the live dashboard's socket URL, e.g. ws://127.0.0.1:8765/ */
    static final String DASHBOARD_URL_KEY = "dashboard_url";

    private final String baseUrl;

    ApiSettings(String baseUrl) {
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    static ApiSettings fromProperties(Properties properties) throws SdkException {
        String url = properties.getProperty(URL_KEY);
        if (url == null) {
            throw new SdkException("no " + URL_KEY + " in the properties");
        }
        return new ApiSettings(url);
    }

    URL url(String path) throws MalformedURLException {
        return new URL(baseUrl + path);
    }
}
