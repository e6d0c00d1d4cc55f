package com.apptimize;

/** The walk that collects the winner and instant-update values of the metadata's groups. */
class SimplePipeline extends ConditionCollector {
    SimplePipeline(SimplePipelineContext context) {
        super(context);
    }
}
