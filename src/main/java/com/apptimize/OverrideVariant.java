package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** The variant of a code-block test: which of the test's methods runs. */
public class OverrideVariant extends ExperimentEntry {

    private final String variantName;

    OverrideVariant(String testName, String variantName, boolean usesDefault, String type, Object value) {
        super(testName, type, value, usesDefault);
        this.variantName = variantName;
    }

    public String getVariantName() {
        return variantName;
    }

    @Override
    JSONObject getData() throws JSONException {
        return super.getData().put("variantName", variantName);
    }
}
