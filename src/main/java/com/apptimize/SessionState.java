package com.apptimize;

/** The session settings that the latest evaluation of the metadata gave. */
class SessionState {

    private Config config = ConfigBuilder.defaults().build();

    synchronized void applyConfig(Config config) {
        this.config = config;
    }

    synchronized Config getSessionInfo() {
        return config;
    }
}
