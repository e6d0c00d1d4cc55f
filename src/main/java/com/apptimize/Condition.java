/*
 * Parses the server's experiment metadata into tests, winner groups, visual branches, top-level
 * rules and feature flags, and serves as the root of the tree that visitors walk. The constructor
 * links each branch to the test variants it names by giving them a ChainedVariant child, and keeps
 * the remaining branches as targeted ones. A walk goes through the groups, then the tests. The raw
 * JSON text is kept so the metadata can be stored or passed on unchanged.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The experiment metadata from the server: tests, winner groups, visual branches, rules and flags. */
class Condition extends ExperimentPayload implements ConfigNode {
    private final String json;
    private final List<RuleCondition> rules;
    private final List<ConditionBranch> branches = new ArrayList<ConditionBranch>();
    private final List<ConditionBranch> targeted = new ArrayList<ConditionBranch>();
    private final List<ExperimentGroup> groups = new ArrayList<ExperimentGroup>();
    private final List<ExperimentRecord> tests = new ArrayList<ExperimentRecord>();
    private final Map<String, Boolean> keys = new HashMap<String, Boolean>();
    final String urlTemplate;

    /**
     * optInt gives 0 for a missing timestamp or apiVersion, and missing branches, groups, tests or
     * featureFlags leave their collections empty. The tests must be parsed before the linking loop
     * below, which searches them.
     */
    private Condition(JSONObject json, Environment2 context) throws JSONException {
        super(json.optInt("timestamp"), json.optInt("apiVersion"));
        this.json = json.toString();
        rules = ExperimentRecord.parseRules(json.optJSONArray("rules"), context);
        // The null fallback leaves the template null when it is absent, rather than an empty
        // string.
        urlTemplate = json.optString("urlTemplate", null);
        JSONArray array = json.optJSONArray("branches");
        for (int i = 0; array != null && i < array.length(); i++) {
            branches.add(new ConditionBranch(array.getJSONObject(i), context));
        }
        array = json.optJSONArray("groups");
        for (int i = 0; array != null && i < array.length(); i++) {
            groups.add(ExperimentGroup.fromJson(array.getJSONObject(i), context));
        }
        array = json.optJSONArray("tests");
        for (int i = 0; array != null && i < array.length(); i++) {
            tests.add(ExperimentRecord.fromJson(array.getJSONObject(i), context));
        }
        // Every test whose name and variant both match the branch gets a ChainedVariant child, not
        // just the first such test: with two A/v1 tests, both are linked. A branch naming B/v2
        // with no such test goes to targeted.
        for (ConditionBranch branch : branches) {
            ExperimentInfo info = branch.getExperimentInfo();
            boolean linked = false;
            for (ExperimentRecord test : tests) {
                if (test.getTestName().equals(info.experimentName) && test.getVariantName().equals(info.variantName)) {
                    test.getChildren().add(new ChainedVariant(info));
                    linked = true;
                }
            }
            if (!linked) {
                targeted.add(branch);
            }
        }
        JSONObject flags = json.optJSONObject("featureFlags");
        for (Iterator<String> names = flags == null ? null : flags.keys(); names != null && names.hasNext(); ) {
            String name = names.next();
            // getBoolean throws for a value it can't read as a boolean, which makes the whole
            // parse fail.
            keys.put(name, flags.getBoolean(name));
        }
    }

    static Condition fromJson(JSONObject json, Environment2 context) throws JSONException {
        return new Condition(json, context);
    }

    /** The metadata as it came, to store or hand to another process. */
    JSONObject getPayload() throws JSONException {
        // Parses the kept text again, so each call returns a fresh object the caller may change
        // without affecting this metadata.
        return new JSONObject(json);
    }

    List<RuleCondition> getRules() {
        return rules;
    }

    /**
     * The branches that name no test variant, which apply by their rules; a variant's own branch is
     * among its values and applies while the user is in that variant.
     */
    List<ConditionBranch> getBranches() {
        return targeted;
    }

    List<ExperimentGroup> getGroups() {
        return groups;
    }

    /** The feature flags the metadata defines, with their values. */
    Map<String, Boolean> getKeys() {
        return keys;
    }

    List<ExperimentRecord> getAllTests() {
        List<ExperimentRecord> found = new ArrayList<ExperimentRecord>();
        // Walks from this root with no transformers and no tracker; SingleVariantCollector decides
        // which tests land in the list.
        ConditionCollector.walk(this, new SingleVariantCollector(this, found), new ArrayList<StackedTransformer<?, ?>>(), null);
        return found;
    }

    ExperimentRecord getTest(long id) {
        // A linear search that returns the first test with this id, or null when no test has it.
        for (ExperimentRecord test : tests) {
            if (test.getTestId() == id) {
                return test;
            }
        }
        return null;
    }

    @Override
    List<ExperimentRecord> getDefinitions() {
        return tests;
    }

    @Override
    List<ExperimentInfo> getExperiments() {
        // Unlike getBranches, this covers every branch, whether or not it is linked to a test.
        List<ExperimentInfo> infos = new ArrayList<ExperimentInfo>();
        for (ConditionBranch branch : branches) {
            infos.add(branch.getExperimentInfo());
        }
        return infos;
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<ConfigNode> getChildren() {
        // A new list on each call, with the groups first and then the tests; branches are not
        // among them.
        List<ConfigNode> children = new ArrayList<ConfigNode>(groups);
        children.addAll(tests);
        return children;
    }
}
