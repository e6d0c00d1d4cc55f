package com.apptimize;

/** Runs the task a PostToHandlerTask was given, on the app's main thread. */
class ForwardingTask extends Task {

    final PostToHandlerTask owner;

    ForwardingTask(PostToHandlerTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AppUtils.post(owner.runnable);
    }
}
