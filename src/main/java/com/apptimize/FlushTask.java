package com.apptimize;

/** Writes the batched events into the event database; EventBatcher runs it every two seconds. */
class FlushTask extends Task {
    private final EventBatcher batcher;

    FlushTask(Environment2 environment, EventBatcher batcher) {
        this.batcher = batcher;
    }

    @Override
    public void run() {
        batcher.flush();
    }
}
