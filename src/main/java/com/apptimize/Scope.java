package com.apptimize;

/**
 * A group of stored attributes; each key is kept under its scope's prefix. The app's attributes
 * are read as DEFAULT, INTERNAL (by the targeting rules) and PUBLIC (sent to the server), and
 * written as ATTRIBUTES: all four name the one scope.
 */
public enum Scope {
    DEFAULT("attributes."),
    INTERNAL("attributes."),
    PUBLIC("attributes."),
    ATTRIBUTES("attributes."),
    OVERRIDES("overrides."),
    CONFIG("config."),
    ENROLLMENT("enrollment."),
    USER_PROPERTIES("userProperties."),
    USER_SETTINGS("userSettings."),
    USER_STATE("userState."),
    USER_DATA("userData.");

    private final String prefix;

    Scope(String prefix) {
        this.prefix = prefix;
    }

    String getPrefix() {
        return prefix;
    }

    /** The key without this scope's prefix, or null when the key is in another scope. */
    String getUnqualifiedKey(String qualifiedKey) {
        return qualifiedKey.startsWith(prefix) ? qualifiedKey.substring(prefix.length()) : null;
    }
}
