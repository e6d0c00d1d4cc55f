/*
 * Gathers the inputs that one evaluation of the metadata needs: attributes, overrides, feature
 * flags, per-user attribute maps, group membership, session settings and the API version. The
 * constructor fixes most of them. withFlags, withTime and withTimestamp replace the changeable
 * ones and return the same builder, so the calls can be chained. getRuntimeProperties builds a
 * fresh map on each call from the device's Build fields and these values.
 */
package com.apptimize;

import android.os.Build;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** What the metadata's rules are evaluated against: the user's attributes, the device and the session. */
class ExperimentSnapshotBuilder {
    private final ConfigSource config;
    private final Map<String, Object> attributes;
    private final Map<String, Object> overrides;
    /**
     * Not final because withFlags may swap the map after construction.
     */
    private Map<String, Boolean> featureFlags;
    private final List<Map<String, Object>> userAttributes;
    private final Map<String, Set<String>> groupMembers;
    private final Config sessionInfo;
    private final int apiVersion;
    /**
     * Defaults to the clock reading at construction, so an evaluation that never calls withTime
     * sees the time the builder was made.
     */
    private long time = System.currentTimeMillis();
    /**
     * Stays 0 until withTimestamp is called.
     */
    private int timestamp;

    ExperimentSnapshotBuilder(ConfigSource config, Map<String, Object> attributes, Map<String, Object> overrides,
                              Map<String, Boolean> featureFlags, List<Map<String, Object>> userAttributes,
                              Map<String, Set<String>> groupMembers, Config sessionInfo, int apiVersion) {
        this.config = config;
        this.attributes = attributes;
        this.overrides = overrides;
        this.featureFlags = featureFlags;
        this.userAttributes = userAttributes;
        this.groupMembers = groupMembers;
        this.sessionInfo = sessionInfo;
        this.apiVersion = apiVersion;
    }

    ExperimentSnapshotBuilder withFlags(Map<String, Boolean> flags) {
        this.featureFlags = flags;
        return this;
    }

    ExperimentSnapshotBuilder withTime(long time) {
        this.time = time;
        return this;
    }

    /** Sets the sequence number of the metadata being evaluated. */
    ExperimentSnapshotBuilder withTimestamp(int timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    ConfigSource getConfigSource() {
        return config;
    }

    Map<String, Object> getAttributes() {
        return attributes;
    }

    /** The device's properties, with the overrides put over them. */
    Map<String, Object> getRuntimeProperties() {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("osVersion", Build.VERSION.RELEASE);
        properties.put("sdkInt", Build.VERSION.SDK_INT);
        properties.put("model", Build.MODEL);
        properties.put("manufacturer", Build.MANUFACTURER);
        properties.put("time", time);
        properties.put("metadataTimestamp", timestamp);
        // Overrides go in last, so an override key replaces the device value. For example,
        // overrides {sdkInt: 21} make sdkInt read 21 whatever the device runs.
        if (overrides != null) {
            properties.putAll(overrides);
        }
        return properties;
    }

    Map<String, Boolean> getFeatureFlags() {
        return featureFlags;
    }

    List<Map<String, Object>> getUserAttributes() {
        return userAttributes;
    }

    Map<String, Set<String>> getGroupMembers() {
        return groupMembers;
    }

    /** The session settings, whose url templates rules may name; null in a preview. */
    Config getSessionInfo() {
        return sessionInfo;
    }

    /** The metadata API version, which url templates are filled with. */
    int getApiVersion() {
        return apiVersion;
    }
}
