package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the SDK's background work on its pool; work given one key runs one at a time, in order. */
final class WorkRunner {

    private static final Map<String, ExecutorService> lanes = new HashMap<>();

    private WorkRunner() {
    }

    static void run(String tag, Task task) {
        ExecutorHolder.threadPool.execute(() -> ThreadUtils.run(tag, task));
    }

    static void run(String tag, Task task, String key) {
        ExecutorService lane;
        synchronized (lanes) {
            lane = lanes.get(key);
            if (lane == null) {
                lane = Executors.newSingleThreadExecutor();
                lanes.put(key, lane);
            }
        }
        lane.execute(() -> ThreadUtils.run(tag, task));
    }
}
