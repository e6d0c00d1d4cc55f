package com.apptimize;

import java.util.List;

/** Tells the app's listeners, on the main thread, that new experiment results have been applied. */
class ProcessedNotifier extends Task {

    final List<Apptimize.OnExperimentsProcessedListener> listeners;

    ProcessedNotifier(ExperimentManager manager, List<Apptimize.OnExperimentsProcessedListener> listeners) {
        this.listeners = listeners;
    }

    @Override
    public void run() {
        for (Apptimize.OnExperimentsProcessedListener listener : listeners) {
            listener.onExperimentsProcessed();
        }
    }
}
