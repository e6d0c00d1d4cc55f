package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** A visual branch of the metadata and the rules under which it applies. */
class ConditionBranch {
    private final List<RuleCondition> rules;
    private final List<RuleCondition> targetingRules;
    private final ExperimentInfo experimentInfo;

    ConditionBranch(JSONObject json, Environment2 context) throws JSONException {
        List<RuleCondition> any = ExperimentRecord.parseRules(json.optJSONArray("rules"), context);
        rules = any == null ? new ArrayList<RuleCondition>() : any;
        targetingRules = ExperimentRecord.parseRules(json.optJSONArray("targetingRules"), context);
        experimentInfo = ExperimentInfo.fromJson(json);
    }

    /** Any one of these holding applies the branch. */
    List<RuleCondition> getRules() {
        return rules;
    }

    /** All of these and the metadata's own rules holding applies the branch; null holds. */
    List<RuleCondition> getTargetingRules() {
        return targetingRules;
    }

    ExperimentInfo getExperimentInfo() {
        return experimentInfo;
    }
}
