package com.apptimize;

import java.util.List;

/** Runs the callbacks of an image request whose images are all loaded. */
class CompleteTask extends Task {
    final ImageLoader loader;
    final int requestId;

    CompleteTask(ImageLoader loader, int requestId) {
        this.loader = loader;
        this.requestId = requestId;
    }

    public void run() {
        List<Task> callbacks = loader.callbacksByRequest.remove(requestId);
        if (callbacks != null) {
            for (Task callback : callbacks) {
                callback.run();
            }
        }
    }
}
