package com.apptimize;

/** Writes the batched events into the event database; EventBatcher runs it every two seconds, on the dispatch thread. */
class FlushTask extends Task {
    private final EventBatcher batcher;
    private final Environment2 environment;

    FlushTask(Environment2 environment, EventBatcher batcher) {
        this.batcher = batcher;
        this.environment = environment;
    }

    @Override
    public void run() {
        environment.getRuntimeState().post(batcher::flush);
    }
}
