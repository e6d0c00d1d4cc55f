package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** One experiment of previewed metadata with its evaluation: whether its targeting lets this user in. */
class PreviewEvaluationJson extends JSONObject {
    private static final String[] strings = {"", "", ""};
    final ApptimizeConnection connection;

    PreviewEvaluationJson(ApptimizeConnection connection, Long id, ExperimentRecord experiment, ExperimentSnapshotBuilder snapshot) throws JSONException {
        this.connection = connection;
        ExperimentEvaluator evaluator = new ExperimentEvaluator(snapshot);
        evaluator.push(experiment);
        put(strings[0], id);
        put(strings[1], experiment.getVariantId());
        put(strings[2], evaluator.isVariantEnabled());
    }
}
