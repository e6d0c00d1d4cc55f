/*
 * Holds recorded events and records in a versioned SampleInfo snapshot, saved through a
 * ListenerRegistry and reported through a sender after each change. Each local change
 * (removeRecord, recordValue, recordDelta, replaceRecords) produces a new snapshot one version
 * higher. applySnapshot accepts an incoming snapshot only when its version is above the last one
 * applied, and drops any local events whose owner it also carries. applySnapshot and the record
 * methods return early once stop() has run. replaceRecords writes only in the primary execution
 * context; in other contexts the data travels as a JSON-derived map through sendRecords to
 * fallbackSender.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Keeps the recorded events as a versioned snapshot.
 */
public class EventStore implements Tracker {
    static final String TAG = EventStore.class.getSimpleName();
    private static final String[] STRINGS = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    /**
     * Undoes the XOR mask applied to the string constants.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 1;
                    break;
            }
            // The key repeats every five characters, and XOR undoes itself, so applying the same
            // key sequence again restores the masked text.
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }

    /**
     * Holds the ON_LOAD and ON_SAVE handlers registered in the constructor; load, flush and stop
     * delegate to it.
     */
    private final ListenerRegistry recordStore;
    /**
     * Receives a sync or send call with the current data size after each change.
     */
    private EventDispatcher sender;
    /**
     * Used only by sendRecords, outside the primary execution context.
     */
    private AnalyticsHook fallbackSender;
    private Environment2 environment;
    /**
     * Volatile so the flag set by stop() is seen; once it is true, applySnapshot and the record
     * methods return without changing anything.
     */
    private volatile boolean stopped = false;

    /**
     * Current records, events and version.
     */
    SampleInfo snapshot = new SampleInfo();

    /**
     * Version of the last applied snapshot.  Older and duplicate snapshots are ignored.
     */
    long lastVersion = -1;

    /**
     * Registers two ON_LOAD handlers and one ON_SAVE handler, then builds both dispatchers. load()
     * is called last, after every handler is in place. A failed method lookup is logged, and
     * construction still goes on to load().
     */
    public EventStore(ApiConfig configuration, Environment2 environment) {
        this.environment = environment;
        recordStore = new ListenerRegistry(this, configuration, environment);
        recordStore.register(ListenerRegistry.ON_LOAD,
                new SnapshotLoadHandler(this, environment));

        recordStore.register(ListenerRegistry.ON_SAVE,
                new SnapshotSaveHandler(this));

        recordStore.register(ListenerRegistry.ON_LOAD,
                new SnapshotLoadListener(this, environment));
        try {
            // Each entry pairs a name constant with a lookup of an EventStore method by its
            // parameter types; the build is bound to the environment's execution context.
            sender = new LoaderFactory(this)
                    .withMethod(STRINGS[18], MethodLookup.byTypes(EventStore.class, long.class))
                    .withMethod(STRINGS[20], MethodLookup.byTypes(EventStore.class, String.class, double.class))
                    .withMethod(STRINGS[17], MethodLookup.byTypes(EventStore.class, String.class, double.class))
                    .build(environment.getExecutionContext());
            fallbackSender = new ProxyBuilder(this)
                    .addMethod(STRINGS[19], MethodLookup.byTypes(EventStore.class, Map.class))
                    .buildProxy(environment.getExecutionContext());
        } catch (NoSuchMethodException e) {
            Logger.error(TAG, STRINGS[16], e);
        }

        load();
    }

    /**
     * Serializes the snapshot to JSON, converts it to a map and measures that map with CryptoUtil.
     * On a JSON failure it logs and reports the error and returns 0, so callers then pass 0 on.
     */
    public long getDataSize() {
        try {
            return CryptoUtil.sizeOf(JsonMapper.toMap(snapshot.toJson()));
        } catch (JSONException e) {
            Logger.warn(TAG, STRINGS[12], e);
            environment.getErrorReporter().report(EventType2.JSON_ERROR, e);
        }
        return 0;
    }

    public void load() {
        recordStore.load();
    }

    /**
     * The execution context must be valid before the registry saves.
     */
    public synchronized void flush() {
        environment.getExecutionContext().assertValid();
        recordStore.save();
    }

    public void resume() {
        environment.getExecutionContext().assertValid();
        sender.sync(getDataSize());
    }

    public synchronized void stop() {
        stopped = true;
        recordStore.stop();
    }

    protected synchronized SampleInfo getSnapshot() {
        return snapshot;
    }

    protected synchronized long getLastVersion() {
        return lastVersion;
    }

    protected synchronized void applySnapshot(SampleInfo snapshot) {
        if (stopped) {
            return;
        }
        environment.getExecutionContext().assertValid();
        // A negative version throws, while older or equal versions below are only logged and
        // skipped.
        if (snapshot.getVersion() < 0) {
            throw new IllegalStateException(STRINGS[15]);
        }
        if (snapshot.getVersion() < lastVersion) {
            // older snapshot; ignore it
            Logger.error(TAG, STRINGS[13]);
            return;
        }
        if (snapshot.getVersion() == lastVersion) {
            // duplicate update; ignore
            Logger.warn(TAG, STRINGS[14]);
            return;
        }
        // lastVersion is assigned only here; the version bumps from local changes leave it alone.
        lastVersion = snapshot.getVersion();

        // Owner ids from the incoming events; local events with a matching owner id are dropped.
        Set<Object> fromServer = new HashSet<Object>();

        for (EventRecord rec : snapshot.getEvents()) {
            fromServer.add(rec.owner.getId());
        }

        // local events that also appear in the incoming snapshot are dropped
        boolean modified = false;
        List<EventRecord> newLocal = new ArrayList<EventRecord>();
        for (EventRecord localRec : this.snapshot.getEvents()) {
            if (fromServer.contains(localRec.owner.getId())) {
                modified = true;
            } else {
                newLocal.add(localRec);
            }
        }

        if (modified) {
            // Example: local version 7 with owners A and B, incoming version 9 with owner B.
            // newLocal holds A, so the snapshot becomes version 8 with the same records and events
            // [A].
            if (this.snapshot.getVersion() != snapshot.getVersion()) {
                this.snapshot = new SampleInfo(this.snapshot.getRecords(), newLocal,
                        this.snapshot.getVersion() + 1);
            } else if (!newLocal.equals(this.snapshot.getEvents())) {
                long newVer = this.snapshot.getVersion();
                if (!newLocal.isEmpty()) {
                    newVer += 1;
                }
                this.snapshot = new SampleInfo(this.snapshot.getRecords(), newLocal, newVer);
            }
        }
        // The sender is synced whenever the version checks pass, even if no local event was
        // dropped.
        sender.sync(getDataSize());
    }

    protected synchronized void removeRecord(long id) {
        DebugChecks.expectValue(STRINGS[5], id);
        if (stopped) {
            return;
        }
        EventRecord rec = snapshot.getRecords().get(id);
        DebugChecks.expectNonNull(STRINGS[4], rec);
        // DebugChecks only flag the missing record; this return is what skips unknown ids, so the
        // version stays untouched.
        if (rec == null) {
            return;
        }
        // The record is discarded and the version bumped before sending, so the size sent is
        // measured after both.
        rec.discard();
        bumpVersion();
        sender.send(STRINGS[3], getDataSize(), new Object[]{id});
    }

    /** Records a numeric event. */
    protected synchronized void recordValue(String eventName, double value) {
        if (stopped) {
            return;
        }
        // Every record's metrics receive the value, but the version rises only once per call, even
        // when there are no records.
        for (EventRecord holder : snapshot.getRecords().values()) {
            Logger.debug(TAG, STRINGS[1]
                    + holder.owner.getName() + STRINGS[2]);

            holder.metrics.recordValue(eventName, value);
        }
        bumpVersion();
        sender.send(STRINGS[0], getDataSize(), new Object[]{eventName, value});
    }

    protected synchronized void recordDelta(String name, double delta) {
        if (stopped) {
            return;
        }
        for (EventRecord holder : snapshot.getRecords().values()) {
            Logger.debug(TAG,
                    STRINGS[7] + holder.owner.getName() + STRINGS[6]);

            // As in recordValue, the delta goes to every record and the version rises once.
            holder.metrics.recordDelta(name, delta);
        }
        bumpVersion();
        sender.send(STRINGS[8], getDataSize(), new Object[]{name, delta});
    }

    private synchronized void bumpVersion() {
        // Assigns a new SampleInfo with the current records and events and the version plus one,
        // rather than changing the existing object.
        snapshot = new SampleInfo(snapshot.getRecords(), snapshot.getEvents(), snapshot.getVersion() + 1);
    }

    /**
     * Replaces the records and events in memory with a new version.  When this is not the
     * primary execution context, they are handed on through {@link #sendRecords(Map)} instead.
     * A null argument keeps the current value.
     */
    protected synchronized void replaceRecords(Map<Long, EventRecord> clientSequence,
            List<EventRecord> events) {
        // A null argument keeps the snapshot's current value, so a caller can replace only records
        // or only events.
        if (clientSequence == null) {
            clientSequence = snapshot.getRecords();
        }
        if (events == null) {
            events = snapshot.getEvents();
        }
        // Outside the primary context the snapshot is not changed here. The data is serialized
        // with version -1 and handed to sendRecords, which in that context forwards it to
        // fallbackSender.
        if (!environment.getExecutionContext().isPrimary()) {
            try {
                String sampleInfoJson = new SampleInfo
                        (clientSequence, events, -1).toJson();
                sendRecords(JsonMapper.toMap(sampleInfoJson));
            } catch (JSONException e) {
                Logger.warn(TAG, STRINGS[11]);
                environment.getErrorReporter().report(EventType2.JSON_ERROR, e);
            }
            return;
        }
        // In the primary context the new values replace the snapshot at one version above the
        // current one, and the registry then saves.
        long version = snapshot.getVersion() + 1;
        snapshot = new SampleInfo(clientSequence, events, version);
        if (environment.getExecutionContext().isPrimary()) {
            recordStore.save();
        }
    }

    private synchronized void sendRecords(Map<Object, Object> dataSnapshot) {
        // In the primary context the map is rebuilt into a SampleInfo via JSON and applied through
        // replaceRecords, which saves it. A JSON failure is logged and reported, and nothing is
        // applied.
        if (environment.getExecutionContext().isPrimary()) {
            String jsonString = null;
            try {
                jsonString = JsonMapper.toJson
                        (dataSnapshot);
                SampleInfo sampleInfo = SampleInfo.fromJson
                        (jsonString, environment);
                replaceRecords(sampleInfo.getRecords(),
                        sampleInfo.getEvents());
            } catch (JSONException e) {
                Logger.warn(TAG, STRINGS[9]);
                environment.getErrorReporter().report(EventType2.JSON_ERROR, e);
            }
            return;
        }
        // Other contexts forward the raw map through fallbackSender under a name constant.
        fallbackSender.call(STRINGS[10], dataSnapshot);
    }
}
