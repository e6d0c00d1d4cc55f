/*
 * Wires the SDK's runtime objects from the InitializeTask's fields. It records the GUID as the
 * device id and builds two ApiConfig sources, the second with its flag set to true. It then builds
 * the event and variable stores, both event queues, the ImageLoader and lifecycle tracking, and
 * finally the ExperimentManager that takes most of them. A dashboard connection and an
 * ImageListener are created only when the dashboard URL property is present. The result is
 * published as Apptimize.internal, and the uploader starts last.
 */
package com.apptimize;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the running SDK from the setup's inputs: the stores, the
 * ExperimentManager and the ApptimizeInternal that the app reaches it through.
 */
final class InitializeStep extends Task {
    final InitializeTask owner;

    InitializeStep(InitializeTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        InitializeTask setup = owner;
        Environment2 environment = Apptimize.environment;
        environment.getRuntime().setDeviceId(setup.guid);
        ApiConfig primary = new ApiConfig(setup.context, environment, false);
        ApiConfig secondary = new ApiConfig(setup.context, environment, true);
        EventStore eventStore = new EventStore(primary, environment);
        VariableStore variableStore = new VariableStore(primary, environment);
        EventQueue2 eventQueue2 = new EventQueue2(primary, environment);
        // EventQueue batches through an EventBatcher on the shared scheduler and runs its other
        // work on the single-thread executor.
        EventQueue eventQueue = new EventQueue(primary, variableStore, eventQueue2, environment,
                EventBatcher.create(primary, environment, ExecutorHolder.scheduler),
                new WorkQueue(ExecutorHolder.singleExecutor));
        ImageLoader imageLoader = new ImageLoader(setup.context, AppUtils::post, ExecutorHolder.threadPool,
                new ResponseParser(), environment);
        LifecycleMonitor monitor = new LifecycleMonitor((Application) setup.context.getApplicationContext());
        // Runnable::run delivers app-state callbacks synchronously on the calling thread.
        ActivityTracker3 appState = new ActivityTracker3(monitor, environment, Runnable::run);
        appState.addListener(eventQueue);
        ExperimentUploader uploader = new ExperimentUploader(setup.apiClient, setup.sdkParametersManager);
        List<Apptimize.OnExperimentsProcessedListener> processedListeners = new ArrayList<>();
        // Counts down Apptimize.metadataLatch each time the manager reports processed experiments.
        processedListeners.add(Apptimize.metadataLatch::countDown);
        List<Apptimize.OnTestRunListener> listeners = Apptimize.listeners;
        // Only the most recently added test-run listener is passed, and null is passed when none
        // is registered. Stored attributes and overrides are read from the variable store before
        // the manager exists.
        ExperimentManager manager = new ExperimentManager(new JsonLoader(primary, environment, false),
                eventQueue, eventQueue2, eventStore, variableStore, new FeatureFlagStore(),
                new SyncManager(environment, ExecutorHolder.threadPool, null), new EnrollmentTracker(), null,
                listeners.isEmpty() ? null : listeners.get(listeners.size() - 1), null, processedListeners,
                new ConfigSource((Map) setup.configurableProperties), setup.appKey, setup.guid,
                AppUtils.getStoredToken(setup.context),
                ExperimentManager.readSettings(variableStore, Scope.ATTRIBUTES),
                ExperimentManager.readSettings(variableStore, Scope.OVERRIDES),
                primary, secondary, imageLoader, uploader, setup.context, environment, new SessionState(),
                true, false, false);
        ActivityTracker2 activityTracker = new ActivityTracker2(monitor, manager, imageLoader, environment);
        // Without this property, connection stays null, no ImageListener is made and
        // ApptimizeInternal receives null.
        String dashboardUrl = setup.configurableProperties.getProperty(ApiSettings.DASHBOARD_URL_KEY);
        ApptimizeConnection connection = null;
        if (dashboardUrl != null) {
            connection = new ApptimizeConnection(setup.appKey, setup.guid, setup.guid, dashboardUrl,
                    new HashMap<String, String>(), manager, eventQueue, environment, false);
            // The connection follows appState's foreground changes and starts unpaused.
            connection.followForeground(appState);
            connection.setPaused(false);
            // The ImageListener constructor registers itself with the connection and the loader,
            // so the reference need not be kept.
            new ImageListener(connection, imageLoader, activityTracker.uiScheduler, activityTracker);
        }
        Apptimize.internal = new ApptimizeInternal(manager, connection, environment, setup.context, setup.appKey,
                primary, secondary, setup.options, setup.configurableProperties,
                setup.developerModeChecker.isEnabled());
        // Started only after Apptimize.internal has been published.
        uploader.start();
    }
}
