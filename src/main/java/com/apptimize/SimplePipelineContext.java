/*
 * A visitor that, during a walk over the metadata, records value nodes into the three collections
 * its caller supplies. setGroup and setEvaluator must be called before any value is visited,
 * because visit reads both. A value counts only when a group is current and the evaluator has the
 * variant enabled.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

/** Collects the values of the groups' winner and instant-update variants that the targeting lets through. */
class SimplePipelineContext extends DefaultVisitor {
    final Map<String, ExperimentEntry> resultSnapshots;
    final Map<String, Long> timestamps;
    final List<ExperimentInfo> flags;
    final Environment2 context;
    private ExperimentGroupStack group;
    private ExperimentEvaluator evaluator;

    SimplePipelineContext(Map<String, ExperimentEntry> resultSnapshots, Map<String, Long> timestamps, List<ExperimentInfo> flags, Environment2 context) {
        this.resultSnapshots = resultSnapshots;
        this.timestamps = timestamps;
        this.flags = flags;
        this.context = context;
    }

    @Override
    public boolean visit(ExperimentRecord record) {
        // Returns false for every experiment record, whatever its contents.
        return false;
    }

    @Override
    public boolean visit(StringUtil value) {
        ExperimentGroup current = group.peek();
        if (current == null || !evaluator.isVariantEnabled()) {
            return false;
        }
        if (value instanceof ExperimentEntry) {
            String key = ((ExperimentEntry) value).getKey();
            resultSnapshots.put(key, (ExperimentEntry) value);
            // Both maps share the entry's key, so each key maps to its entry and to the variant id
            // of the group that supplied it; a later entry with the same key overwrites both.
            timestamps.put(key, current.getVariantId());
        } else if (value instanceof ChainedVariant) {
            flags.add(((ChainedVariant) value).getExperimentInfo());
        }
        return true;
    }

    void setGroup(ExperimentGroupStack group) {
        this.group = group;
    }

    void setEvaluator(ExperimentEvaluator evaluator) {
        this.evaluator = evaluator;
    }
}
