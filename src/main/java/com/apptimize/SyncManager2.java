/*
 * Holds experiment configuration state, chooses which of two JsonLoader stores (a default one and
 * a pending one) is active, turns incoming Condition payloads into an ExperimentSnapshot, and
 * announces every change. New data arrives through dispatchEvent, storeUpdate or refreshConfig,
 * which run fetch or sync tasks that are given this instance and the inputs processUpdate needs.
 * processUpdate evaluates the rules through visitor pipelines, stores the snapshot and sends it
 * through the EventDispatcher. handleUpdate and handleRawUpdate switch to the pending store, and
 * refreshState and revertToDefault fall back to the default store. Many methods lock on the
 * instance to guard activeStore, snapshot and refreshCount, and listener and state-change notices
 * are posted to a thread pool.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Adler32;

import org.json.JSONException;

public class SyncManager2
implements Tracker {
    /**
     * Built in the constructor with three method bindings, and left null if that build throws
     * NoSuchMethodException.
     */
    private EventDispatcher sender;
    private final String apiKey;
    private LoaderSource stateSource;
    private final Environment2 context;
    private final SessionState sessionState;
    private final FeatureFlagStore featureFlags;
    private final String userId;
    /**
     * Wrapped again in a new LifecycleList for each fetch or sync task, so tasks do not share one
     * wrapper.
     */
    private final List<Lifecycle> handlers;
    private final ExperimentManager experimentManager;
    /**
     * Created by the constructor from pendingConfigFactory. It becomes the active store at
     * construction when it already holds a state, and again on each handleUpdate.
     */
    private final JsonLoader pendingStore;
    /**
     * The stateFactory passed to the constructor. isPending compares activeStore to this field by
     * identity.
     */
    private final JsonLoader defaultStore;
    private TimeSource timeSource;
    /**
     * Counts refreshState calls made while pending, and handleUpdate sets it back to 0. The first
     * call unloads the active store and the second reverts to the default store.
     */
    private int refreshCount = 0;
    private String userKey;
    /**
     * Always points at either defaultStore or pendingStore, and is reassigned only while holding
     * the instance lock.
     */
    JsonLoader activeStore;
    /**
     * CopyOnWriteArrayList lets other threads iterate the list without locking while addListener
     * appends to it.
     */
    List<SyncListener> listeners = new CopyOnWriteArrayList<SyncListener>();
    /**
     * Latest evaluated state. It stays null until refreshConfig, saveSnapshot or persistState
     * assigns it, and getDataSize and getActiveKeys treat null as empty id sets.
     */
    private ExperimentSnapshot snapshot;
    static final String TAG;
    /**
     * 18-entry table filled by the static initializer. Its entries serve as log messages and as
     * the method names passed to the dispatcher.
     */
    private static final String[] STRINGS;

    /**
     * activeStore starts as stateFactory and switches to the pending store only if that store
     * already holds a current state. The dispatcher is built last, after every field it might
     * reach through this instance has been set.
     */
    public SyncManager2(JsonLoader stateFactory, LoaderSource configFactory, LoaderSource pendingConfigFactory, List<Lifecycle> fetchers, ExperimentManager experimentManager, SessionState sessionState, FeatureFlagStore featureFlags, String userId, String userKey, String apiKey, Environment2 context, TimeSource timeSource) {
        this.activeStore = stateFactory;
        this.defaultStore = stateFactory;
        this.stateSource = configFactory;
        this.handlers = fetchers;
        this.experimentManager = experimentManager;
        this.sessionState = sessionState;
        this.featureFlags = featureFlags;
        this.userId = userId;
        this.apiKey = apiKey;
        this.context = context;
        this.timeSource = timeSource;
        this.setUserKey(userKey);
        Logger.debug(TAG, STRINGS[16]);
        // The third argument is true here, while the default store is passed in already built by
        // the caller.
        this.pendingStore = new JsonLoader(pendingConfigFactory, context, true);
        if (this.pendingStore.getCurrent() != null) {
            this.activeStore = this.pendingStore;
            // The pending store is unloaded right after it becomes active, so it keeps only what
            // getCurrent returned here.
            this.pendingStore.unload();
        }
        try {
            // Binds three dispatcher method names to methods of this class by parameter types. The
            // eight-type list matches saveSnapshot, the single Map matches handleRawUpdate, and
            // the third binding takes only the instance.
            this.sender = new LoaderFactory(this).withMethod(STRINGS[14], MethodLookup.byTypes(SyncManager2.class, Map.class, Map.class, Map.class, Map.class, Set.class, Set.class, List.class)).withMethod(STRINGS[13], MethodLookup.byTypes(SyncManager2.class)).withMethod(STRINGS[15], MethodLookup.byTypes(SyncManager2.class, Map.class)).build(context.getFlags());
        }
        catch (NoSuchMethodException e) {
            // A failed lookup is only logged, so construction still finishes and sender stays
            // null.
            Logger.error(TAG, STRINGS[17], e);
        }
        this.setUserKey(userKey);
    }

    /**
     * load, flush and resume are Tracker hooks that do nothing in this class.
     */
    @Override
    public void load() {
    }

    @Override
    public void flush() {
    }

    @Override
    public void resume() {
    }

    /**
     * Returns an Adler-32 checksum, not a byte count, built from the checksum of the enrolled id
     * set followed by that of the unenrolled id set. Every dispatcher send passes this value as
     * its second argument.
     */
    @Override
    public synchronized long getDataSize() {
        Adler32 checksum = new Adler32();
        Set<Long> enrolledIds = new HashSet<Long>();
        // Raw Set, because the value taken from the snapshot is assigned without a type argument.
        Set unenrolledIds = new HashSet();
        if (this.snapshot != null) {
            enrolledIds = this.snapshot.getEnrolledIds();
            unenrolledIds = this.snapshot.getUnenrolledIds();
        }
        // The order matters: swapping the enrolled and unenrolled sets changes the combined value.
        CryptoUtil.updateChecksum(checksum, CryptoUtil.adlerChecksum(enrolledIds));
        CryptoUtil.updateChecksum(checksum, CryptoUtil.adlerChecksum(unenrolledIds));
        return checksum.getValue();
    }

    /**
     * When no pending store is active, the update goes through storeUpdate without forcing. While
     * pending, the update is only written to the default store, with the final flag false, so the
     * active pending state is left untouched, and onComplete runs at once.
     */
    public synchronized void dispatchEvent(Condition condition, String urlHash, String etag, SampleInfo sampleInfo, Set<Long> enrolledKeys, boolean enrollOnly, ExperimentSnapshotBuilder flags, Task onComplete) {
        if (!this.isPending()) {
            this.storeUpdate(condition, urlHash, etag, false, sampleInfo, enrolledKeys, enrollOnly, flags, onComplete);
        } else {
            ExperimentState placeholderState = new ExperimentState(this.apiKey, urlHash, etag, this.context.getRuntime().getDeviceId(), this.context.getRuntime().getSessionId(), condition, enrolledKeys, Utils.getLabel(), false);
            this.defaultStore.store(placeholderState);
            if (onComplete != null) {
                onComplete.run();
            }
        }
    }

    /**
     * Reads the active store's current state. A Condition payload is processed again through a
     * sync task. Any other payload rebuilds the snapshot from the stateSource settings and then
     * runs ApplyDefaultTask. When nothing is stored, onComplete must be non-null, because it is
     * called without a check.
     */
    public synchronized void refreshConfig(SampleInfo sampleInfo, Set<Long> enrolledKeys, boolean enrollOnly, ExperimentSnapshotBuilder flags, Task onComplete) {
        ExperimentState state = this.activeStore.getCurrent();
        if (state != null) {
            ExperimentPayload current = state.getPayload();
            if (current instanceof Condition) {
                this.runSyncTask(current, new ProcessUpdateTask(this, current, sampleInfo, state, enrolledKeys, enrollOnly, flags, onComplete));
            } else {
                // allowThreadDiskWrites returns the previous policy, and the finally block
                // restores it even if SnapshotFactory.create throws.
                StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
                try {
                    ExperimentSnapshot previous = this.snapshot;
                    this.snapshot = SnapshotFactory.create(this.stateSource.getSettings(), this.context);
                    // The snapshot field is replaced before the task runs, so listeners see a
                    // LOCAL change built from the stored settings.
                    this.notifyStateChanged(previous, this.snapshot, StateChange.LOCAL);
                } finally {
                    StrictMode.setThreadPolicy(policy);
                }
                this.runSyncTask(current, new ApplyDefaultTask(this, onComplete));
            }
            return;
        }
        Logger.notice(TAG, STRINGS[5]);
        onComplete.run();
    }

    /**
     * Applies current only when nothing is stored or the stored timestamp is not newer. With a
     * stored timestamp of 100, an incoming 100 is processed again, while a stored 101 makes it a
     * no-op. current must be a Condition because of the cast.
     */
    synchronized void applyIfNewer(ExperimentPayload current, SampleInfo sampleInfo, ExperimentState metaData, Set<Long> enrolledKeys, boolean enrollOnly, ExperimentSnapshotBuilder flags) {
        ExperimentState storedState = this.getCurrentSnapshot();
        if (storedState == null || storedState.getPayload().getTimestamp() <= current.getTimestamp()) {
            this.processUpdate((Condition)current, sampleInfo, metaData, enrolledKeys, enrollOnly, flags);
        }
    }

    public void setUserKey(String key) {
        this.userKey = key;
    }

    /**
     * Creates a SyncTask, even though the method is named for fetching, and calls run directly on
     * the calling thread.
     */
    private void runFetchTask(ExperimentPayload target, Task callback) {
        SyncManager2.createSyncTask(target, LifecycleList.wrap(this.handlers), callback).run();
    }

    static Task createSyncTask(ExperimentPayload target, LifecycleList<Lifecycle> fetchers, Task callback) {
        return new SyncTask(fetchers, callback, target);
    }

    /**
     * Creates a FetchTask, even though the method is named for syncing, and runs it on the calling
     * thread just as runFetchTask does.
     */
    private void runSyncTask(ExperimentPayload target, Task callback) {
        SyncManager2.createFetchTask(target, LifecycleList.wrap(this.handlers), callback).run();
    }

    static Task createFetchTask(ExperimentPayload target, LifecycleList<Lifecycle> fetchers, Task callback) {
        return new FetchTask(fetchers, callback, target);
    }

    /**
     * Does nothing when the environment flags are disabled or the default store is active. Once
     * revertToDefault has run, isPending is false, so further calls return early until
     * handleUpdate makes the pending store active again.
     */
    synchronized void refreshState() {
        if (!this.context.getFlags().isEnabled()) {
            return;
        }
        if (!this.isPending()) {
            return;
        }
        ++this.refreshCount;
        // Example: the first call while pending raises the count to 1 and unloads the active
        // store, the second raises it to 2 and reverts. After that the count stays at 2, because
        // isPending is false.
        if (this.refreshCount == 2) {
            this.revertToDefault();
        } else if (this.refreshCount == 1) {
            this.activeStore.unload();
        }
    }

    /**
     * The store swap and counter reset happen under the lock. queueEvent and the send run outside
     * it, so this thread holds no instance lock while they execute, although getDataSize locks
     * again briefly.
     */
    public void handleUpdate(Condition payload) {
        synchronized (this) {
            this.refreshCount = 0;
            Logger.debug(TAG, STRINGS[11]);
            this.activeStore = this.pendingStore;
            this.activeStore.unload();
            // Unloads and resets the pending store, so whatever it held before this update is not
            // kept as its current state.
            this.activeStore.reset();
        }
        this.experimentManager.queueEvent(payload, "", null, true);
        try {
            // If the payload cannot be made JSON-compatible, the error is logged and reported, but
            // the store switch and queued event have already taken effect.
            this.sender.send(STRINGS[10], this.getDataSize(), JsonMapper.toJsonCompatible(payload.getPayload()));
        }
        catch (JSONException e) {
            Logger.warn(TAG, STRINGS[12], e);
            this.context.getErrorReporter().report(EventType2.ERROR, e);
        }
    }

    /**
     * Unloads the current store before switching to the default one, then re-queues the default
     * store's Condition, if any, with its URL hash and etag. The dispatcher receives an array
     * holding one null element, not a null array.
     */
    public void revertToDefault() {
        ExperimentState storedState;
        ExperimentPayload payload = null;
        synchronized (this) {
            this.activeStore.unload();
            this.activeStore = this.defaultStore;
            storedState = this.activeStore.getCurrent();
            if (storedState != null) {
                payload = storedState.getPayload();
            }
        }
        // instanceof is false for null, so storedState is non-null inside this branch.
        if (payload instanceof Condition) {
            this.experimentManager.queueEvent((Condition)payload, storedState.getUrlHash(), storedState.getEtag(), true);
        }
        this.sender.send(STRINGS[9], this.getDataSize(), new Object[]{null});
    }

    /**
     * A null map means revert to the default store. A map that fails JSON parsing is logged and
     * reported and changes nothing.
     */
    public void handleRawUpdate(Map<Object, Object> data) {
        if (data == null) {
            this.revertToDefault();
            return;
        }
        Condition update = null;
        try {
            update = Condition.fromJson(JsonMapper.toJsonCompatible(data), this.context);
        }
        catch (JSONException e) {
            Logger.warn(TAG, STRINGS[8], e);
            this.context.getErrorReporter().report(EventType2.ERROR, e);
        }
        if (update != null) {
            this.handleUpdate(update);
        }
    }

    /**
     * Identity comparison, so a pending store that happens to hold the same data still counts as
     * pending.
     */
    final synchronized boolean isPending() {
        return this.activeStore != this.defaultStore;
    }

    public synchronized ExperimentState getCurrentSnapshot() {
        return this.activeStore.getCurrent();
    }

    /**
     * Builds the candidate state with the final flag true. If forced or isStale says the stored
     * state is outdated, it runs a fetch task that carries the payload timestamp. Otherwise it
     * just stores the metadata and completes at once.
     */
    synchronized void storeUpdate(Condition incoming, String urlHash, String etag, boolean force, SampleInfo previous, Set<Long> enrolledKeys, boolean enrollOnly, ExperimentSnapshotBuilder flags, Task onComplete) {
        ExperimentState currentMetaData = this.activeStore.getCurrent();
        ExperimentState newMetaData = new ExperimentState(this.apiKey, urlHash, etag, this.context.getRuntime().getDeviceId(), this.context.getRuntime().getSessionId(), incoming, enrolledKeys, Utils.getLabel(), true);
        if (force || SyncManager2.isStale(currentMetaData, newMetaData)) {
            int timestamp = incoming.getTimestamp();
            this.runFetchTask(incoming, new ApplyNewMetaDataTask(this, timestamp, newMetaData, incoming, previous, enrolledKeys, enrollOnly, flags, onComplete));
        } else {
            this.activeStore.store(newMetaData);
            if (onComplete != null) {
                onComplete.run();
            }
        }
    }

    /**
     * Keeps each key and converts each entry's data into a JSON-compatible map, so the result can
     * be sent to the dispatcher.
     */
    private static Map<String, Map<Object, Object>> serializeSnapshots(Map<String, ExperimentEntry> source) throws JSONException {
        HashMap<String, Map<Object, Object>> destination = new HashMap<String, Map<Object, Object>>();
        for (Map.Entry<String, ExperimentEntry> entry : source.entrySet()) {
            destination.put(entry.getKey(), JsonMapper.toJsonCompatible(entry.getValue().getData()));
        }
        return destination;
    }

    /**
     * The reverse of serializeSnapshots. A ClassCastException is rethrown as JSONException, so one
     * entry of the wrong type aborts the whole map and callers handle a single exception type.
     */
    private Map<String, ExperimentEntry> deserializeSnapshots(Map<String, Map<Object, Object>> packed) throws JSONException {
        HashMap<String, ExperimentEntry> map = new HashMap<String, ExperimentEntry>();
        for (Map.Entry<String, Map<Object, Object>> entry : packed.entrySet()) {
            try {
                map.put(entry.getKey(), (ExperimentEntry)StringUtil.parse(JsonMapper.toJsonCompatible(entry.getValue()), this.context));
            }
            catch (ClassCastException e) {
                throw new JSONException(e.getMessage());
            }
        }
        return map;
    }

    /**
     * Rebuilds the snapshot from the maps sent by persistState and marks the change REMOTE.
     * Because the field is assigned only after the constructor arguments are evaluated, a parse
     * failure leaves the previous snapshot in place.
     */
    private synchronized void saveSnapshot(Map<Object, Object> metadata, Map<String, Map<Object, Object>> related, Map<String, Map<Object, Object>> simple, Map<String, Long> timestamps, Set<Long> active, Set<String> variants, List<Object> snapshots) {
        try {
            ExperimentSnapshot previous = this.snapshot;
            this.snapshot = new ExperimentSnapshot(ExperimentState.fromJson(JsonMapper.toJsonCompatible(metadata), this.context), this.deserializeSnapshots(related), this.deserializeSnapshots(simple), timestamps, active, variants, ExperimentInfo.convert(JsonMapper.toJsonCompatible(snapshots)));
            this.notifyStateChanged(previous, this.snapshot, StateChange.REMOTE);
        }
        catch (JSONException e) {
            Logger.warn(TAG, STRINGS[3], e);
            this.context.getErrorReporter().report(EventType2.ERROR, e);
        }
        catch (InvalidStateException e) {
            Logger.warn(TAG, STRINGS[4], e);
            this.context.getErrorReporter().report(EventType2.ERROR, e);
        }
    }

    /**
     * Updates the snapshot and posts a LOCAL notice before sending. The same data is sent in the
     * parameter order saveSnapshot expects, so a serialization failure there leaves the local
     * snapshot already updated.
     */
    private synchronized void persistState(ExperimentState metaData, Map<String, ExperimentEntry> map, Map<String, ExperimentEntry> simple, Map<String, Long> timestamps, Set<Long> active, Set<String> variants, List<ExperimentInfo> flags) {
        ExperimentSnapshot previous = this.snapshot;
        this.snapshot = new ExperimentSnapshot(metaData, map, simple, timestamps, active, variants, flags);
        this.notifyStateChanged(previous, this.snapshot, StateChange.LOCAL);
        try {
            this.sender.send(STRINGS[7], this.getDataSize(), JsonMapper.toJsonCompatible(metaData.toJson()), SyncManager2.serializeSnapshots(map), SyncManager2.serializeSnapshots(simple), timestamps, active, variants, JsonMapper.toJsonCompatible(ExperimentInfo.convert(flags)));
        }
        catch (JSONException e) {
            Logger.warn(TAG, STRINGS[6], e);
            this.context.getErrorReporter().report(EventType2.ERROR, e);
        }
    }

    /**
     * Applies the feature flags, builds an evaluation builder with the current time and the
     * payload timestamp, and runs the simple pipeline, key collection, the full pipeline and a
     * branch scan to fill the result maps. Previous records that were not reactivated are reported
     * as failures, then the session config, the snapshot and the listeners are updated.
     */
    synchronized void processUpdate(Condition data, SampleInfo previous, ExperimentState metaData, Set<Long> enrolledKeys, boolean enrollOnly, ExperimentSnapshotBuilder flags) {
        // Copies the previous events, so adding failures below does not change the previous
        // SampleInfo.
        List<EventRecord> failures = new ArrayList<EventRecord>(previous.getEvents());
        Map<Long, EventRecord> samples = previous.getRecords();
        this.featureFlags.applyFlags(data.getKeys(), flags);
        // Feature flags must be applied first, so the builder takes the flag values this payload
        // just set.
        ExperimentSnapshotBuilder builder = flags.withFlags(this.featureFlags.getFlags()).withTime(this.timeSource.now()).withTimestamp(data.getTimestamp());
        HashMap<String, ExperimentEntry> resultSnapshots = new HashMap<String, ExperimentEntry>();
        HashMap<String, ExperimentEntry> resultSimpleSnapshots = new HashMap<String, ExperimentEntry>();
        HashMap<String, Long> timestamps = new HashMap<String, Long>();
        Map<Long, EventRecord> activeSamples = new HashMap<Long, EventRecord>();
        HashSet<Long> collectedKeys = new HashSet<Long>();
        List<ExperimentInfo> experimentInfos = new ArrayList<ExperimentInfo>();
        ConfigBuilder result = ConfigBuilder.defaults();
        // Computed once and reused for every branch. A null rule list counts as passing.
        boolean rulesFailed = !SyncManager2.allTrue(data.getRules(), builder);
        // The simple pipeline runs only when no keys are enrolled or only enrollment is requested,
        // yet it writes into the same timestamps and experimentInfos as the full pipeline.
        if (enrolledKeys.isEmpty() || enrollOnly) {
            SyncManager2.buildSimplePipeline(data, resultSimpleSnapshots, timestamps, experimentInfos, builder, this.context);
        }
        Set<String> variantNames = SyncManager2.collectKeys(data, enrolledKeys, builder);
        SyncManager2.buildPipeline(data, samples, activeSamples, resultSnapshots, collectedKeys, timestamps, experimentInfos, result, enrolledKeys, builder, this.userId, this.userKey, this.context);
        for (ConditionBranch conditionBranch : data.getBranches()) {
            // A branch counts when one of its rules holds, or when all its targeting rules and the condition's own rules hold
            if (SyncManager2.anyTrue(conditionBranch.getRules(), builder) || (SyncManager2.allTrue(conditionBranch.getTargetingRules(), builder) && !rulesFailed)) {
                experimentInfos.add(conditionBranch.getExperimentInfo());
            }
        }
        // Example: previous records with ids 1 and 2, with only 1 placed in activeSamples by the
        // pipeline, add record 2 to failures.
        for (Map.Entry<Long, EventRecord> entry : samples.entrySet()) {
            if (!activeSamples.containsKey(entry.getKey())) {
                failures.add(entry.getValue());
            }
        }
        this.sessionState.applyConfig(result.build());
        this.persistState(metaData, resultSnapshots, resultSimpleSnapshots, timestamps, collectedKeys, variantNames, experimentInfos);
        this.notifyListeners(new SampleInfo(activeSamples, failures, -1L));
        Logger.info(TAG, STRINGS[0] + variantNames);
        Logger.verbose(TAG, STRINGS[1]);
    }

    /**
     * Empty lists give false, and a null evaluation counts as false. rules must not be null here,
     * unlike in allTrue.
     */
    private static boolean anyTrue(List<RuleCondition> rules, ExperimentSnapshotBuilder builder) {
        for (RuleCondition rule : rules) {
            Boolean result = rule.evaluate(builder);
            if (result == null || !result.booleanValue()) continue;
            return true;
        }
        return false;
    }

    /**
     * A null or empty list gives true, and a null evaluation counts as a failure, so a rule with
     * an unknown result blocks the whole list.
     */
    private static boolean allTrue(List<RuleCondition> rules, ExperimentSnapshotBuilder builder) {
        if (rules == null) {
            return true;
        }
        for (RuleCondition rule : rules) {
            Boolean result = rule.evaluate(builder);
            if (result != null && result.booleanValue()) continue;
            return false;
        }
        return true;
    }

    /**
     * One IdSetRule serves both as the visitor's scope and as a collector member, so enrollment
     * checks during the walk and the names gathered use the same id set.
     */
    static Set<String> collectKeys(Condition data, Set<Long> gaugeState, ExperimentSnapshotBuilder builder) {
        VariantNameCollector visitor = new VariantNameCollector();
        IdSetRule gauge = new IdSetRule(gaugeState);
        visitor.setCurrentScope(gauge);
        ExperimentEvaluator evaluator = new ExperimentEvaluator(builder);
        visitor.setVariantGroup(evaluator);
        ConditionCollector collector = new ConditionCollector(visitor);
        collector.add(gauge);
        collector.add(evaluator);
        data.accept(collector);
        return visitor.getNames();
    }

    /**
     * Wires a graph of evaluators that reference each other, adding them to the pipeline in order
     * and setting every cross-link before data.accept starts. Results are written into the maps,
     * sets and ConfigBuilder passed in.
     */
    private static void buildPipeline(Condition data, Map<Long, EventRecord> previous, Map<Long, EventRecord> activeSamples, Map<String, ExperimentEntry> resultSnapshots, Set<Long> collectedKeys, Map<String, Long> timestamps, List<ExperimentInfo> flags, ConfigBuilder result, Set<Long> gaugeState, ExperimentSnapshotBuilder builder, String userId, String userKey, Environment2 context) {
        PipelineContext ctx = new PipelineContext(previous, activeSamples, collectedKeys, resultSnapshots, timestamps, flags, context);
        ConditionSetup conditionSetup = new ConditionSetup(null);
        ConfigTransformer transformer = new ConfigTransformer(result);
        // The transformer chain runs ConditionSetup first, then the context, then the
        // ConfigTransformer that writes into result.
        TransformerChain converter = new TransformerChain(conditionSetup, new TransformerChain(ctx, transformer));
        ExperimentEvaluator evaluator = new ExperimentEvaluator(builder);
        ScreenRangeRule gate = new ScreenRangeRule();
        BooleanRuleEvaluator visitor = new BooleanRuleEvaluator();
        IdSetRule setCheck = new IdSetRule(gaugeState);
        ExtraProcessor filter = new ExtraProcessor();
        Pipeline pipeline = new Pipeline(userId, userKey, converter);
        pipeline.add(evaluator);
        pipeline.add(setCheck);
        pipeline.add(gate);
        pipeline.add(visitor);
        pipeline.add(filter);
        visitor.setScreenEvaluator(gate);
        visitor.setExperimentEvaluator(evaluator);
        visitor.setIdSetEvaluator(setCheck);
        gate.setScreen(pipeline);
        conditionSetup.setEvaluator(evaluator);
        conditionSetup.setForced(setCheck);
        conditionSetup.setEnrolled(visitor);
        transformer.setEnrolled(visitor);
        ctx.setCurrent(filter);
        ctx.setEnrolled(visitor);
        // The walk must start only after all setters above, because components look each other up
        // during traversal.
        data.accept(pipeline);
    }

    /**
     * Uses its own ExperimentEvaluator and group stack, separate from those in buildPipeline, and
     * fills only the simple result map, timestamps and infos.
     */
    private static void buildSimplePipeline(Condition data, Map<String, ExperimentEntry> resultSnapshots, Map<String, Long> timestamps, List<ExperimentInfo> flags, ExperimentSnapshotBuilder builder, Environment2 context) {
        SimplePipelineContext ctx = new SimplePipelineContext(resultSnapshots, timestamps, flags, context);
        ExperimentGroupStack gauge = new ExperimentGroupStack();
        ctx.setGroup(gauge);
        ExperimentEvaluator evaluator = new ExperimentEvaluator(builder);
        ctx.setEvaluator(evaluator);
        data.accept(new SimplePipeline(ctx).add(evaluator).add(gauge));
    }

    /**
     * Checks are made in order: no stored state, a newer incoming timestamp, a stored payload that
     * is not a Condition, a different etag, then a different version. Example: stored 100 with
     * etag A and incoming 100 with etag A and the same version is not stale. The incoming etag
     * must be non-null for the equals call.
     */
    private static boolean isStale(ExperimentState meta, ExperimentState metaData) {
        if (meta == null) {
            return true;
        }
        if (metaData.getPayload().getTimestamp() > meta.getPayload().getTimestamp()) {
            return true;
        }
        if (!(meta.getPayload() instanceof Condition)) {
            return true;
        }
        if (!metaData.getEtag().equals(meta.getEtag())) {
            return true;
        }
        return !metaData.getVersion().equals(meta.getVersion());
    }

    public synchronized void addListener(SyncListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Posts the listener notice to the thread pool, then sends the checksum to the dispatcher on
     * the calling thread.
     */
    private synchronized void notifyListeners(SampleInfo sampleInfo) {
        this.context.getRuntime().post(ExecutorHolder.threadPool, new NotifyStateTask(this, sampleInfo));
        this.sender.send(STRINGS[2], this.getDataSize());
    }

    /**
     * Does only the posting. The reload work itself happens in ScheduleReloadTask on the pool.
     */
    private synchronized void scheduleReload() {
        this.context.getRuntime().post(ExecutorHolder.threadPool, new ScheduleReloadTask(this));
    }

    /**
     * Each change is delivered asynchronously with both the previous and the new snapshot, so
     * listeners can compare the two.
     */
    private synchronized void notifyStateChanged(ExperimentSnapshot previous, ExperimentSnapshot current, StateChange change) {
        this.context.getRuntime().post(ExecutorHolder.threadPool, new NotifyListenersTask(new StateChangeDispatcher(this, previous, current, change)));
    }

    /**
     * Without a snapshot, returns Collections.emptySet, which is immutable.
     */
    public synchronized Set<Long> getActiveKeys() {
        if (this.snapshot != null) {
            return this.snapshot.getEnrolledIds();
        }
        return Collections.emptySet();
    }

    public synchronized ExperimentSnapshot getState() {
        return this.snapshot;
    }

    // Decodes the obfuscated string table
    static {
        // Fills 18 table slots, one per pass of the outer loop. next starts at -1, so the default
        // case fills slot 0; each case k then fills slot k+1 and selects case k+1, until case 16
        // fills slot 17 and leaves the loop.
        String[] decoded = new String[18];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int next = -1;
        outer: while (true) {
            int step = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int state;
            // A one-character string starts in the transform state, and longer ones first check
            // whether pos has reached the end.
            if (length == 1) {
                state = 0;
            } else {
                state = 1;
            }
            while (true) {
                if (state == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        // The key for each character depends on its position modulo 5, so the
                        // pattern of keys repeats every five characters.
                        switch (pos % 5) {
                            case 0:
                                key = 95;
                                break;
                            case 1:
                                key = 110;
                                break;
                            case 2:
                                key = 9;
                                break;
                            case 3:
                                key = 20;
                                break;
                            default:
                                key = 8;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    state = 1;
                    continue;
                }
                // Once pos reaches limit, every character has been transformed once, and the
                // buffer becomes the string stored in the current slot.
                if (limit <= pos) {
                    // intern makes equal table entries share a single String instance.
                    String value = new String(buffer).intern();
                    switch (step) {
                        case 0:
                            target[index] = value;
                            target = decoded;
                            index = 2;
                            encoded = "";
                            next = 1;
                            continue outer;
                        case 1:
                            target[index] = value;
                            target = decoded;
                            index = 3;
                            encoded = "";
                            next = 2;
                            continue outer;
                        case 2:
                            target[index] = value;
                            target = decoded;
                            index = 4;
                            encoded = "";
                            next = 3;
                            continue outer;
                        case 3:
                            target[index] = value;
                            target = decoded;
                            index = 5;
                            encoded = "";
                            next = 4;
                            continue outer;
                        case 4:
                            target[index] = value;
                            target = decoded;
                            index = 6;
                            encoded = "";
                            next = 5;
                            continue outer;
                        case 5:
                            target[index] = value;
                            target = decoded;
                            index = 7;
                            encoded = "";
                            next = 6;
                            continue outer;
                        case 6:
                            target[index] = value;
                            target = decoded;
                            index = 8;
                            encoded = "";
                            next = 7;
                            continue outer;
                        case 7:
                            target[index] = value;
                            target = decoded;
                            index = 9;
                            encoded = "";
                            next = 8;
                            continue outer;
                        case 8:
                            target[index] = value;
                            target = decoded;
                            index = 10;
                            encoded = "";
                            next = 9;
                            continue outer;
                        case 9:
                            target[index] = value;
                            target = decoded;
                            index = 11;
                            encoded = "";
                            next = 10;
                            continue outer;
                        case 10:
                            target[index] = value;
                            target = decoded;
                            index = 12;
                            encoded = "";
                            next = 11;
                            continue outer;
                        case 11:
                            target[index] = value;
                            target = decoded;
                            index = 13;
                            encoded = "";
                            next = 12;
                            continue outer;
                        case 12:
                            target[index] = value;
                            target = decoded;
                            index = 14;
                            encoded = "";
                            next = 13;
                            continue outer;
                        case 13:
                            target[index] = value;
                            target = decoded;
                            index = 15;
                            encoded = "";
                            next = 14;
                            continue outer;
                        case 14:
                            target[index] = value;
                            target = decoded;
                            index = 16;
                            encoded = "";
                            next = 15;
                            continue outer;
                        case 15:
                            target[index] = value;
                            target = decoded;
                            index = 17;
                            encoded = "";
                            next = 16;
                            continue outer;
                        case 16:
                            target[index] = value;
                            break outer;
                        default:
                            target[index] = value;
                            target = decoded;
                            index = 1;
                            encoded = "";
                            next = 0;
                            continue outer;
                    }
                }
                state = 0;
            }
        }
        STRINGS = decoded;
        // TAG is set after the table is complete and equals the simple class name.
        TAG = SyncManager2.class.getSimpleName();
    }
}
