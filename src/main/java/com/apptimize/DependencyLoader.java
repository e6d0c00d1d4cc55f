/*
 * Prepares a payload before its callback runs. For a Condition payload it collects the keys it
 * depends on, passes them all to the SyncManager, and starts background loads for any key not yet
 * in the owner's registry. Any other payload runs the callback at once. runOrDefer and runOrFetch
 * both go through resolveAndRun and pass different SyncMode values. When loads are needed, each
 * KeyCallback receives the shared counter, the callback and the mode.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

class DependencyLoader implements Lifecycle {
    final SyncManager owner;
    private static final String TAG = decode("");

    // Reverses the string obfuscation: each char is XORed with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    DependencyLoader(SyncManager owner) {
        this.owner = owner;
    }

    @Override
    public void runOrDefer(ExperimentPayload payload, Task callback) {
        resolveAndRun(payload, callback, SyncMode.DEFER);
    }

    private ExperimentSnapshotBuilder resolveProvider(ExperimentPayload payload) {
        // Takes a builder from the owner's snapshot provider and sets the payload's timestamp on
        // it before keys are collected.
        return owner.snapshotProvider.get().withTimestamp(payload.getTimestamp());
    }

    private void submitLoad(String id, LoadCallback cb) {
        owner.executor.submit(new LoadTask(this, id, cb));
    }

    private void resolveAndRun(ExperimentPayload payload, Task callback,
                               SyncMode mode) {
        // Only a Condition has dependencies to resolve, so anything else proceeds immediately.
        if (!(payload instanceof Condition)) {
            callback.run();
            return;
        }
        Set<String> dependencies;
        try {
            ExperimentSnapshotBuilder provider = this.resolveProvider(payload);
            dependencies = SyncManager.collectKeys((Condition) payload, provider);
        } catch (DependencyResolutionException e) {
            Logger.warn(SyncManager.TAG, TAG, e);
            // When key collection fails, FETCH still runs the callback, but DEFER returns without
            // running it.
            if (mode == SyncMode.FETCH) {
                callback.run();
            }
            return;
        }
        // Every resolved key is applied, including keys that are already loaded.
        owner.applyKeys(dependencies);
        // Copies the set so the removal below does not change the set that was passed to
        // applyKeys.
        Set<String> needLoad = new HashSet<String>(dependencies);
        needLoad.removeAll(owner.registry.keySet());
        if (needLoad.isEmpty()) {
            callback.run();
            return;
        }
        // The counter starts at the number of missing keys. For example, with three missing keys
        // it starts at 3, and one LoadTask per key is submitted to the owner's executor.
        AtomicInteger count = new AtomicInteger(needLoad.size());
        for (String id: needLoad) {
            submitLoad(id, new KeyCallback(this, count, callback, mode));
        }
    }

    @Override
    public void runOrFetch(ExperimentPayload payload, Task callback) {
        resolveAndRun(payload, callback, SyncMode.FETCH);
    }
}
