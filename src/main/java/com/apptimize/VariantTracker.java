/*
 * Delivers sets of test and variant keys to the manager's change listeners on a dedicated daemon
 * thread: callers enqueue with dispatch, and run takes each set in order and passes it to every
 * listener. listenerFor builds a key, either the test name alone or the test name, a slash and the
 * enrolled variant.
 */
package com.apptimize;

import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

/** Hands the keys of tests and variants that ran to the manager's change listeners, on its own thread. */
class VariantTracker extends Thread {

    final ExperimentManager manager;
    private final LinkedBlockingQueue<Set<String>> queue = new LinkedBlockingQueue<>();

    VariantTracker(ExperimentManager manager) {
        super(VariantTracker.class.getSimpleName());
        this.manager = manager;
        // As a daemon, this thread does not keep the process alive on its own.
        setDaemon(true);
    }

    static String listenerFor(ApptimizeTestInfo testInfo, boolean withVariant) {
        return withVariant ? testInfo.getTestName() + "/" + testInfo.getEnrolledVariantName()
                : testInfo.getTestName();
    }

    void dispatch(Set<String> keys) {
        queue.add(keys);
    }

    @Override
    public void run() {
        try {
            while (true) {
                // take blocks until a set is queued, so the loop idles without spinning.
                Set<String> keys = queue.take();
                for (ChangeListener listener : manager.changeListeners) {
                    listener.onChanged(keys);
                }
            }
        } catch (InterruptedException e) {
            // An interrupt while waiting is the way out of the loop; it is logged and the thread
            // ends.
            Logger.debug(ExperimentManager.LOG_TAG, getName(), e);
        }
    }
}
