/*
 * Combines upload requests: scheduleUpload arms at most one delayed upload at a time. When that
 * upload fires, it is posted to the runtime state's thread, where the manager performs it. start
 * schedules a repeating metadata fetch on the shared scheduler. stop sets a flag that blocks
 * further uploads and cancels the polling. attach must be called before start or any upload,
 * because both use the manager.
 */
package com.apptimize;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sends the ExperimentManager's events to the server shortly after they are
 * logged, and fetches the metadata every poll interval.
 */
class ExperimentUploader {
    static final String LOG_TAG = ExperimentUploader.class.getSimpleName();
    static final long UPLOAD_DELAY = 2000L;

    final ApiClient apiClient;
    final SdkParametersManager parameters;
    private final AtomicBoolean pending = new AtomicBoolean();
    private final Task uploadTask = new Task() {
        @Override
        public void run() {
            // The flag is cleared before uploading, so events logged during this upload schedule a
            // new one instead of being missed.
            pending.set(false);
            manager.upload();
        }
    };
    private ExperimentManager manager;
    private ScheduledFuture<?> polling;
    private volatile boolean stopped;

    ExperimentUploader(ApiClient apiClient, SdkParametersManager parameters) {
        this.apiClient = apiClient;
        this.parameters = parameters;
    }

    void attach(ExperimentManager manager) {
        this.manager = manager;
    }

    /** Fetches the metadata now and then every poll interval. */
    synchronized void start() {
        // A delay of 0 runs the task at once. With a fixed delay, each later run starts one poll
        // interval after the previous run ends, so runs do not overlap.
        polling = ExecutorHolder.scheduler.scheduleWithFixedDelay(new StartFetchTask(manager), 0,
                parameters.getPollInterval(), TimeUnit.MILLISECONDS);
    }

    void scheduleUpload() {
        // compareAndSet lets only the first caller schedule until the task clears the flag. For
        // example, ten events logged within two seconds trigger one upload.
        if (!stopped && pending.compareAndSet(false, true)) {
            ExecutorHolder.scheduler.schedule(this::uploadNow, UPLOAD_DELAY, TimeUnit.MILLISECONDS);
        }
    }

    /** Uploads on the thread that reads the event store. */
    void uploadNow() {
        if (!stopped) {
            apiClient.environment.getRuntimeState().post(uploadTask);
        }
    }

    /** Opens the POST that the pending events are written into; null when there are none. */
    HttpURLConnection upload(List definitions, ExperimentState state, SampleInfo lastEventVersion,
                             Map<String, Object> persistedSettings, Map<String, Object> internalSettings,
                             long lastSettingsVersion, List events, ExperimentSnapshot snapshot) {
        if (stopped || events.isEmpty()) {
            return null;
        }
        try {
            HttpURLConnection connection = apiClient.open(ApiClient.EVENTS_PATH);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            return connection;
        } catch (IOException e) {
            Logger.warn(LOG_TAG, "upload failed", e);
            return null;
        }
    }

    synchronized void stop() {
        stopped = true;
        if (polling != null) {
            // cancel(false) lets a run already in progress finish and drops only the later runs.
            polling.cancel(false);
        }
    }
}
