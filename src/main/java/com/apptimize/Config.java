/*
 * Holds the session settings read from the metadata as one immutable set of values, with DEFAULTS
 * as the base that other sets merge onto.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Session settings from the metadata; a null field leaves the value it merges onto. */
class Config {

    /**
     * The base has every number null and every list and the map empty, so it sets no value of its
     * own.
     */
    static final Config DEFAULTS = new Config(null, null, null, null, Collections.<String>emptyList(),
            Collections.<String>emptyList(), Collections.<String>emptyList(), Collections.<String>emptyList(),
            Collections.<String, String>emptyMap());

    final Long timeoutMillis;
    final Long intervalMillis;
    final Long maxAgeMillis;
    final Long sampleRate;
    final List<String> allowList;
    final List<String> denyList;
    final List<String> tags;
    final List<String> paths;
    final Map<String, String> attributes;

    /**
     * The lists and the map are kept as the very objects passed in, so later changes to them show
     * here.
     */
    Config(Long timeoutMillis, Long intervalMillis, Long maxAgeMillis, Long sampleRate, List<String> allowList,
           List<String> denyList, List<String> tags, List<String> paths, Map<String, String> attributes) {
        this.timeoutMillis = timeoutMillis;
        this.intervalMillis = intervalMillis;
        this.maxAgeMillis = maxAgeMillis;
        this.sampleRate = sampleRate;
        this.allowList = allowList;
        this.denyList = denyList;
        this.tags = tags;
        this.paths = paths;
        this.attributes = attributes;
    }

    /**
     * Returns the attributes map itself; for DEFAULTS, that is an empty map.
     */
    Map<String, String> getUrlTemplates() {
        return attributes;
    }
}
