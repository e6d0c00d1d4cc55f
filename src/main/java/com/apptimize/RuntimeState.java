package com.apptimize;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's dispatch thread and the ids of this run: the SDK's own work is posted here and runs in order.
 * Environment2 hands it out under each name its callers use (runtime, core, bridge, dispatch queue, flags...).
 */
class RuntimeState {

    private static final String TAG = RuntimeState.class.getSimpleName();

    private volatile Thread thread;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        thread = new Thread(r, TAG);
        thread.setDaemon(true);
        return thread;
    });
    private final String sessionId = UUID.randomUUID().toString();
    private volatile String deviceId;

    void post(Runnable task) {
        executor.execute(task);
    }

    void post(ExecutorService pool, Runnable task) {
        pool.execute(task);
    }

    boolean isCurrentThread() {
        return Thread.currentThread() == thread;
    }

    /** Waiting for work posted here is only possible off its own thread. */
    boolean shouldWait() {
        return !isCurrentThread();
    }

    void assertCurrentThread() {
        if (thread != null && !isCurrentThread()) {
            Logger.warn(TAG, "not on the dispatch thread: " + Thread.currentThread().getName());
        }
    }

    void check() {
        assertCurrentThread();
    }

    void assertValid() {
        assertCurrentThread();
    }

    /** Whether this is the app's main process, the one that keeps the stores on disk. */
    boolean isPrimary() {
        String process = android.app.Application.getProcessName();
        return process == null || !process.contains(":");
    }

    boolean isStarted() {
        return !executor.isShutdown();
    }

    void ensureReady() {
        if (!isStarted()) {
            throw new IllegalStateException(TAG);
        }
    }

    /** Runs what was posted before this call, waiting for it unless called from the dispatch thread. */
    void sync() {
        if (isCurrentThread() || !isStarted()) {
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        post(done::countDown);
        try {
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void reset() {
        sync();
    }

    /** NoOpListener marks the state of a named store as used; nothing here keeps per-store state, so it has no effect. */
    RuntimeState forName(String name) {
        return this;
    }

    RuntimeState getState() {
        return this;
    }

    void touch() {
    }

    /** The SDK's work is switched on for the whole run: nothing here turns it off. */
    boolean isEnabled() {
        return true;
    }

    String getDeviceId() {
        return deviceId;
    }

    void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    String getSessionId() {
        return sessionId;
    }

    private final long startTime = System.currentTimeMillis();
    private volatile long fromTime = startTime;

    /** When this run started. */
    long getStartTime() {
        return startTime;
    }

    /** The current session's window: from when it began to now. */
    long getFromTime() {
        return fromTime;
    }

    long getToTime() {
        return System.currentTimeMillis();
    }

    void beginSession() {
        fromTime = System.currentTimeMillis();
    }
}
