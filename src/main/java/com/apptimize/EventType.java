package com.apptimize;

/** Where a logged event comes from. */
public enum EventType {
    CUSTOM("custom"),
    LIFECYCLE("lifecycle"),
    SESSION("session"),
    SCREEN_VIEW("screenView"),
    NAVIGATION("navigation");

    private final String key;

    EventType(String key) {
        this.key = key;
    }

    /** The name the dashboard and the server know this type by. */
    public String getKey() {
        return key;
    }

    /** Prefix of the per-experiment metric that counts events of this type. */
    String getV3Prefix() {
        return this == CUSTOM ? "" : key + ".";
    }
}
