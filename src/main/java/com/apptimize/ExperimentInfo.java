/*
 * A visual branch is built from JSON with optional info, experimentName and variantName, and lists
 * of branches convert both ways between JSON arrays and objects. toExperiments turns the branches'
 * change lists into Experiment parts through ActionListParser. Two branches are equal when their
 * experiment and variant names match, whatever their change lists hold.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A visual branch: the change list that applies while the user is in it. */
class ExperimentInfo extends ExperimentData {
    static int value;

    ExperimentInfo(JSONObject info, String experimentName, String variantName) {
        super(info, experimentName, variantName);
    }

    static ExperimentInfo fromJson(JSONObject json) {
        // A null fallback in optString keeps missing names null rather than empty, and equals and
        // hashCode accept null names.
        return new ExperimentInfo(json.optJSONObject("info"), json.optString("experimentName", null), json.optString("variantName", null));
    }

    /** A copy of a change list, to be put in another JSON object. */
    static JSONObject create(JSONObject info) throws JSONException {
        return info == null ? null : new JSONObject(info.toString());
    }

    static JSONArray convert(List<ExperimentInfo> infos) throws JSONException {
        JSONArray array = new JSONArray();
        for (ExperimentInfo info : infos) {
            array.put(new ExperimentJson(info));
        }
        return array;
    }

    static List<ExperimentInfo> convert(JSONArray array) throws JSONException {
        List<ExperimentInfo> infos = new ArrayList<ExperimentInfo>();
        for (int i = 0; i < array.length(); i++) {
            infos.add(fromJson(array.getJSONObject(i)));
        }
        return infos;
    }

    static List<Experiment> toExperiments(List<ExperimentInfo> infos) {
        List<Experiment> experiments = new ArrayList<Experiment>();
        for (ExperimentInfo info : infos) {
            // A branch without a change list adds nothing. A branch whose list fails to parse is
            // logged under its experiment name and skipped, so the other branches still yield
            // their parts.
            if (info.info == null) {
                continue;
            }
            try {
                experiments.addAll(ActionListParser.parse(info.info));
            } catch (JSONException e) {
                Logger.warn(SyncManager2.TAG, info.experimentName, e);
            }
        }
        return experiments;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ExperimentInfo)) {
            return false;
        }
        ExperimentInfo that = (ExperimentInfo) other;
        return Utils.equalsNullSafe(experimentName, that.experimentName) && Utils.equalsNullSafe(variantName, that.variantName);
    }

    @Override
    public int hashCode() {
        // String.valueOf turns a null name into "null", so null names hash without throwing and
        // equal branches hash alike.
        return String.valueOf(experimentName).hashCode() * 31 + String.valueOf(variantName).hashCode();
    }
}
