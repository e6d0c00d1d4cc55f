package com.apptimize;

import org.json.JSONObject;

/** A variant's visual change list with the names of its experiment and variant. */
class ExperimentData {
    final JSONObject info;
    final String experimentName;
    final String variantName;

    ExperimentData(JSONObject info, String experimentName, String variantName) {
        this.info = info;
        this.experimentName = experimentName;
        this.variantName = variantName;
    }
}
