/*
 * A group is read from a JSON object in which name, variantId and variantName are required, and
 * its values are parsed the same way as a test variant's. It is a node of the config tree: accept
 * hands it to a visitor, and getChildren returns its parsed values as the child nodes. Whether it
 * is a winner or an instant update depends only on which optional id is present.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** A group of values that a winner or an instant update gives every user, with the variant it came from. */
class ExperimentGroup implements ConfigNode {
    private final String name;
    private final Long variantId;
    private final String variantName;
    private final Long winnerId;
    private final Long instantUpdateId;
    private final List<StringUtil> variants;

    private ExperimentGroup(JSONObject json, Environment2 context) throws JSONException {
        name = json.getString("name");
        variantId = json.getLong("variantId");
        variantName = json.getString("variantName");
        // has() is checked first because getLong throws when the key is absent. A missing id stays
        // null, which isWinner and isInstantUpdate read as false.
        winnerId = json.has("winnerId") ? json.getLong("winnerId") : null;
        instantUpdateId = json.has("instantUpdateId") ? json.getLong("instantUpdateId") : null;
        variants = ExperimentRecord.parseValues(json.optJSONArray("variants"), context);
    }

    static ExperimentGroup fromJson(JSONObject json, Environment2 context) throws JSONException {
        return new ExperimentGroup(json, context);
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<StringUtil> getChildren() {
        return variants;
    }

    List<StringUtil> getVariants() {
        return variants;
    }

    String getName() {
        return name;
    }

    Long getVariantId() {
        return variantId;
    }

    String getVariantName() {
        return variantName;
    }

    boolean isWinner() {
        return winnerId != null;
    }

    Long getWinnerId() {
        return winnerId;
    }

    boolean isInstantUpdate() {
        return instantUpdateId != null;
    }

    Long getInstantUpdateId() {
        return instantUpdateId;
    }
}
