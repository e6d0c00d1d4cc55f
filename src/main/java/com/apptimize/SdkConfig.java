package com.apptimize;

import java.util.Properties;

/** The SDK parameters read from the app's properties. */
final class SdkConfig {
    final Long pollInterval;

    private SdkConfig(Long pollInterval) {
        this.pollInterval = pollInterval;
    }

    static SdkConfig fromProperties(Properties properties) throws SdkException {
        return new SdkConfig(ApptimizeInternal.getPollInterval(properties));
    }
}
