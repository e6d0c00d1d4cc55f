/*
 * Holds the current VariantSet, which starts empty and is replaced whole on each update. Its
 * synchronized methods let readers on any thread see either the old set or the new one.
 */
package com.apptimize;

import java.util.List;

/** The visual changes currently applied to the app's views. */
class NodeHolder {
    private VariantSet variants = VariantSet.empty();

    synchronized void update(List<ExperimentInfo> experiments) {
        set(ExperimentInfo.toExperiments(experiments));
    }

    synchronized void set(List<Experiment> experiments) {
        variants = VariantSet.of(experiments);
    }

    synchronized VariantSet getVariants() {
        return variants;
    }
}
