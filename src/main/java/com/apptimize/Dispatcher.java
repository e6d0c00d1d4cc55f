package com.apptimize;

/** Runs the start's steps and listener registrations one at a time, in the order they come. */
final class Dispatcher {

    private Dispatcher() {
    }

    static synchronized void dispatchSetupTask(Task task) {
        task.run();
    }

    static synchronized void dispatchListenerTask(Task task) {
        task.run();
    }
}
