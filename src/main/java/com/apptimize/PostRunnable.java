package com.apptimize;

/** A task handed to the main thread, with what it throws logged rather than crashing the app. */
class PostRunnable implements Runnable {

    private final Task task;

    PostRunnable(Task task) {
        this.task = task;
    }

    @Override
    public void run() {
        ThreadUtils.run(PostRunnable.class.getSimpleName(), task);
    }
}
