package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Something a variant applies: a value under a key (ExperimentEntry) or a link to
 * another experiment (ChainedVariant); also holds the key and quoting helpers.
 * JSON form: {"name", "type", "nestedType", "value", "usesDefault", "variantName"};
 * "variantName" marks a code block, "nestedType" a nested value.
 */
public abstract class StringUtil implements ConfigNode {

    static boolean enabled;

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<? extends ConfigNode> getChildren() {
        return Collections.emptyList();
    }

    static String joinKey(String type, String nestedType, String name) {
        return (type == null ? "" : type) + "/" + (nestedType == null ? "" : nestedType) + "/" + name;
    }

    static String quoted(String text) {
        return "\"" + text + "\"";
    }

    static StringUtil parse(JSONObject json, Environment2 environment) throws JSONException {
        String name = json.getString("name");
        String type = json.optString("type", null);
        Object value = json.isNull("value") ? null : json.get("value");
        boolean usesDefault = json.optBoolean("usesDefault");
        if (json.has("variantName")) {
            return new OverrideVariant(name, json.getString("variantName"), usesDefault, type, value);
        }
        if (json.has("nestedType")) {
            return new ValueEntry(name, type, json.getString("nestedType"), value, usesDefault);
        }
        return new ExperimentEntry(name, type, value, usesDefault);
    }
}
