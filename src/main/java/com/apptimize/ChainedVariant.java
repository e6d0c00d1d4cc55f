package com.apptimize;

/** A variant alteration that applies when another experiment's branch is active. */
public class ChainedVariant extends StringUtil {

    private final ExperimentInfo experimentInfo;

    ChainedVariant(ExperimentInfo experimentInfo) {
        this.experimentInfo = experimentInfo;
    }

    ExperimentInfo getExperimentInfo() {
        return experimentInfo;
    }
}
