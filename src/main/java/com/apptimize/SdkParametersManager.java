package com.apptimize;

/** Answers the SDK's parameters, falling back to defaults where the properties set none. */
final class SdkParametersManager {
    static final long DEFAULT_POLL_INTERVAL = 10 * 60 * 1000L;

    final Environment2 environment;
    private final SdkConfig config;

    SdkParametersManager(Environment2 environment, SdkConfig config) {
        this.environment = environment;
        this.config = config;
    }

    /** Milliseconds between two fetches of the metadata. */
    long getPollInterval() {
        return config.pollInterval != null ? config.pollInterval : DEFAULT_POLL_INTERVAL;
    }
}
