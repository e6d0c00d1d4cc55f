/*
 * A variant record is read from JSON in which testId, testName, variantId and variantName are
 * required and the rest are optional. Its targeting data (the matchAny and matchAll rule lists
 * plus the sample ranges) is exposed through RangeTargetedItem. Its values become child nodes,
 * which a visitor reaches through accept and getChildren. ExperimentGroup reuses the static
 * parseValues for its own values.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One variant of a test in the metadata: who it targets, the sample ranges it takes, and its values. */
class ExperimentRecord implements RangeTargetedItem {
    private final Long testId;
    private final String testName;
    private final Long variantId;
    private final String variantName;
    private final String variantLabel;
    private final int cycle;
    private final int phase;
    private final Long startTime;
    private final List<RuleCondition> matchAny;
    private final List<RuleCondition> matchAll;
    private final RangeList ranges;
    private final List<StringUtil> values;

    private ExperimentRecord(JSONObject json, Environment2 context) throws JSONException {
        testId = json.getLong("testId");
        testName = json.getString("testName");
        variantId = json.getLong("variantId");
        variantName = json.getString("variantName");
        variantLabel = json.optString("variantLabel", null);
        cycle = json.optInt("cycle");
        // A missing cycle reads as 0 and a missing phase as -1. A missing startTime stays null
        // because getLong would throw.
        phase = json.optInt("phase", -1);
        startTime = json.has("startTime") ? json.getLong("startTime") : null;
        List<RuleCondition> any = parseRules(json.optJSONArray("matchAny"), context);
        // A missing matchAny list becomes an empty list, but a missing matchAll list stays null,
        // so callers of getMatchAllConditions must allow null.
        matchAny = any == null ? new ArrayList<RuleCondition>() : any;
        matchAll = parseRules(json.optJSONArray("matchAll"), context);
        JSONArray rangesJson = json.optJSONArray("ranges");
        // Absent ranges give RangeList.empty() rather than null.
        ranges = rangesJson == null ? RangeList.empty() : RangeList.fromJson(rangesJson);
        values = parseValues(json.optJSONArray("values"), context);
    }

    static ExperimentRecord fromJson(JSONObject json, Environment2 context) throws JSONException {
        return new ExperimentRecord(json, context);
    }

    /**
     * Returns null rather than an empty list when the array is absent, so a missing list can be
     * told apart from an empty one. Any malformed rule throws JSONException and aborts the whole
     * record.
     */
    static List<RuleCondition> parseRules(JSONArray json, Environment2 context) throws JSONException {
        if (json == null) {
            return null;
        }
        List<RuleCondition> rules = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            rules.add(RuleCondition.fromJson(json.getJSONObject(i), context));
        }
        return rules;
    }

    static List<StringUtil> parseValues(JSONArray json, Environment2 context) throws JSONException {
        List<StringUtil> values = new ArrayList<>();
        // The null check sits in the loop condition, so an absent array yields an empty list,
        // never null.
        for (int i = 0; json != null && i < json.length(); i++) {
            values.add(StringUtil.parse(json.getJSONObject(i), context));
        }
        return values;
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<StringUtil> getChildren() {
        return values;
    }

    @Override
    public List<RuleCondition> getMatchAnyConditions() {
        return matchAny;
    }

    @Override
    public List<RuleCondition> getMatchAllConditions() {
        return matchAll;
    }

    @Override
    public RangeList getRangeSet() {
        return ranges;
    }

    Long getTestId() {
        return testId;
    }

    String getTestName() {
        return testName;
    }

    Long getVariantId() {
        return variantId;
    }

    String getVariantName() {
        return variantName;
    }

    String getVariantLabel() {
        return variantLabel;
    }

    int getCycle() {
        return cycle;
    }

    int getPhase() {
        return phase;
    }

    Long getStartTime() {
        return startTime;
    }
}
