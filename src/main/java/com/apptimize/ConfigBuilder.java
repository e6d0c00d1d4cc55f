/*
 * Collects configuration values into mutable fields and produces a new Config from them. A builder
 * starts from a full Config, usually the defaults, and merge calls then layer later configs on
 * top, where each non-null field overrides the current value. withAttribute adds one attribute
 * entry, and build snapshots the current fields. Every method except build returns this, so calls
 * can be chained, and the order of merges decides which value wins.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigBuilder
{
	/**
	 * Copies every field of the given config by reference, so the list and map fields are shared
	 * with it until a merge or withAttribute replaces them.
	 */
	public ConfigBuilder(Config config)
	{
		timeoutMillis = config.timeoutMillis;
		intervalMillis = config.intervalMillis;
		maxAgeMillis = config.maxAgeMillis;
		sampleRate = config.sampleRate;
		allowList = config.allowList;
		denyList = config.denyList;
		tags = config.tags;
		paths = config.paths;
		attributes = config.attributes;
	}

	public static ConfigBuilder defaults() {
		return new ConfigBuilder(Config.DEFAULTS);
	}

	/**
	 * Null fields in the incoming config leave the current value alone. For example, with timeout
	 * 5000, merging a config with timeout null and sampleRate 10 keeps 5000 and sets sampleRate to
	 * 10.
	 */
	public ConfigBuilder merge(Config config)
	{
		if (config == null) {
			return this;
		}

		if (config.timeoutMillis != null)              timeoutMillis = config.timeoutMillis;
		if (config.intervalMillis != null)             intervalMillis = config.intervalMillis;
		if (config.maxAgeMillis != null)               maxAgeMillis = config.maxAgeMillis;
		if (config.sampleRate != null)                 sampleRate = config.sampleRate;
		if (config.allowList != null)                  allowList = config.allowList;
		if (config.denyList != null)                   denyList = config.denyList;
		if (config.tags != null)                       tags = config.tags;
		if (config.paths != null)                      paths = config.paths;
		if (config.attributes != null)                 attributes = config.attributes;

		return this;
	}

	/**
	 * Copies the map before inserting, so a map shared with a source config is never mutated. A
	 * null attributes field makes the HashMap copy throw NullPointerException.
	 */
	public ConfigBuilder withAttribute(String attributeValue)
	{
		if (attributeValue != null) {
			Map<String, String> attribute = new HashMap<>(attributes);
			// The entry is stored under the fixed attributeKey, so each call replaces the value
			// set by the previous call.
			attribute.put(attributeKey, attributeValue);
			attributes = attribute;
		}
		return this;
	}

	/**
	 * Passes the current field references straight through, so lists and maps are shared with the
	 * built Config.
	 */
	public Config build()
	{
		return new Config(timeoutMillis, intervalMillis, maxAgeMillis, sampleRate, allowList, denyList, tags, paths, attributes);
	}

	private Long timeoutMillis;
	private Long intervalMillis;
	private Long maxAgeMillis;
	private Long sampleRate;
	private List<String> allowList;
	private List<String> denyList;
	private List<String> tags;
	private List<String> paths;
	private Map<String, String> attributes;
	private static final String attributeKey = "";
}
