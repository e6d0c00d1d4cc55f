/*
 * Coordinates experiment enrollment, settings scopes, metric and event recording, uploads and
 * listener callbacks around one shared experimentStore (SyncManager2). The constructor wires the
 * collaborators, seeds enrolledIds from the persisted state and runs a first refresh. Each refresh
 * merges attribute and override maps into settingsStore, then asks experimentStore to re-evaluate
 * with a stats snapshot, the enrolled ids and a freshly built ExperimentSnapshotBuilder. Most
 * methods hold the instance lock and return early once shutdown is set. Listener references are
 * captured under the lock, and callbacks are posted through AppUtils.post after it is released.
 * Any change to enrollment clears the two info caches, which are rebuilt on the next read.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExperimentManager {

    static final String LOG_TAG = ExperimentManager.class.getSimpleName();

    /**
     * Decoded once at class load and then read by index everywhere below, for log text, property
     * keys and reflection names, so every index depends on the entries keeping their order.
     */
    private static final String[] strings = decode(new String[]{
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
    });

    private final ConfigSource config;
    final boolean autoRefresh;
    private final String anonymousUserId;
    /**
     * Set only by shutdownManager; volatile because several methods below, such as getVariant,
     * addEvents and upload, check it before taking the instance lock.
     */
    volatile boolean shutdown = false;
    final EventQueue eventRecorder;
    final ExperimentUploader uploader;
    private final EventQueue2 attributeStore;
    private final EventStore statsTracker;
    private final VariableStore settingsStore;
    private final WorkQueue workQueue;
    private final FeatureFlagStore featureFlags;
    private final SyncManager variantProvider;
    private final EnrollmentTracker enrollmentTracker;
    private final JsonLoader stateStore;
    private final TaskScheduler scheduler;
    private final Context context;
    private Environment2 platformInfo;
    private final boolean reflectionEnabled;
    /**
     * Passed unchanged into every refresh, update and dispatch call made on experimentStore.
     */
    private boolean forceRefresh;

    private String userId;

    private Apptimize.OnExperimentRunListener experimentRunListener;
    private Apptimize.OnTestRunListener testRunListener;
    private Apptimize.OnTestEnrollmentChangedListener enrollmentListener;
    /**
     * Copy-on-write, so notifyExperimentsProcessed can snapshot it while other threads add or
     * remove listeners.
     */
    private List<Apptimize.OnExperimentsProcessedListener> processedListeners
            = new CopyOnWriteArrayList<>();
    /**
     * Running total kept by adjustPauseCount; experimentStore.refreshState runs each time it
     * returns to zero.
     */
    private int pauseCount = 0;
    private AnalyticsHook analyticsHook;

    /**
     * Iterated without the lock by notifyRemoved and notifyEventListeners; copy-on-write keeps
     * those loops from failing when listeners are added at the same time.
     */
    private List<EventListener> eventListeners = new CopyOnWriteArrayList<>();
    List<ChangeListener> changeListeners = new CopyOnWriteArrayList<>();
    /**
     * Test ids already handled since the last applySnapshot. participate and unenrollTest use the
     * boolean returned by add to act at most once per test, and applySnapshot clears the set.
     */
    private final Set<Long> processingIds = new HashSet<>();
    VariantTracker variantTracker;
    private final SyncManager2 experimentStore;
    /**
     * Requested enrollments, seeded from persisted state and changed by enroll, unenroll and
     * clearEnrollments. This differs from getEnrolledIds(), which reads experimentStore's active
     * keys.
     */
    private final Set<Long> enrolledIds;

    private SessionState sessionState;

    /**
     * Both stay null unless loadReflectionMethods finds the class and both methods;
     * updateReflectionTargets does nothing while either one is null.
     */
    private Method recordMethod = null;
    private Method participationMethod = null;

    /**
     * A null value means stale. Notifications and participate reset both caches, and getTestInfo
     * and getWinnerInfo rebuild them lazily.
     */
    private Map<String, ApptimizeTestInfo> testInfoCache = null;
    private Map<String, ApptimizeInstantUpdateOrWinnerInfo> winnerInfoCache = null;

    // Each literal is stored masked with a repeating five-value key.
    private static String[] decode(String[] encoded) {
        // Each entry is decoded independently into an output array of the same length.
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                // The key slot comes from the character's position within its own string, so the
                // key pattern starts again at the first character of every entry.
                chars[position] = unmask(chars[position], position);
            }
            // Interning lets equal decoded entries share one String instance.
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * XORs the character with one of five constants chosen by position modulo 5; for example,
     * position 7 gives 7 % 5 = 2 and uses the third constant. XOR is its own inverse, so applying
     * the same constant again gives back the stored character.
     */
    private static char unmask(char value, int position) {
        switch (position % 5) {
            case 0:
                return (char) (value ^ 41);
            case 1:
                return (char) (value ^ 15);
            case 2:
                return (char) (value ^ 106);
            case 3:
                return (char) (value ^ 40);
            default:
                return (char) (value ^ 49);
        }
    }

    public ExperimentManager(JsonLoader stateStore, EventQueue eventRecorder,
                             EventQueue2 attributeStore,
                             EventStore statsTracker, VariableStore settingsStore,
                             FeatureFlagStore featureFlags,
                             SyncManager variantProvider, EnrollmentTracker enrollmentTracker,
                             Apptimize.OnExperimentRunListener experimentRunListener,
                             Apptimize.OnTestRunListener testRunListener,
                             Apptimize.OnTestEnrollmentChangedListener enrollmentListener,
                             List<Apptimize.OnExperimentsProcessedListener> processedListeners,
                             ConfigSource config, String appKey, String anonymousUserId, String userId,
                             Map<String, Object> attribs, Map<String, Object> overrides,
                             ApiConfig apiConfig, ApiConfig appsApiConfig, Lifecycle eventSource,
                             ExperimentUploader uploader, Context context,
                             Environment2 platformInfo, SessionState sessionData, boolean autoRefresh,
                             boolean reflectionEnabled, boolean forceRefresh) {
        // The scheduler is taken from platformInfo before anything else; updateDeviceTimes later
        // reads both of its clocks.
        this.scheduler = platformInfo.getScheduler();
        this.stateStore = stateStore;
        this.uploader = uploader;
        this.eventRecorder = eventRecorder;
        this.attributeStore = attributeStore;
        this.statsTracker = statsTracker;
        this.settingsStore = settingsStore;
        this.featureFlags = featureFlags;
        this.variantProvider = variantProvider;
        this.enrollmentTracker = enrollmentTracker;
        this.config = config;
        this.anonymousUserId = anonymousUserId;
        this.userId = userId;
        this.context = context;
        this.platformInfo = platformInfo;

        // Backs queueEvent, which defers work onto the shared singleExecutor instead of running it
        // on the caller's thread.
        this.workQueue = new WorkQueue(ExecutorHolder.singleExecutor);

        this.experimentRunListener = experimentRunListener;
        this.testRunListener = testRunListener;
        // A null list is accepted. Otherwise the entries are copied into the field's own list, so
        // later changes to the caller's list have no effect here.
        if (processedListeners != null) {
            this.processedListeners.addAll(processedListeners);
        }
        this.enrollmentListener = enrollmentListener;

        this.autoRefresh = autoRefresh;
        this.sessionState = sessionData;
        this.reflectionEnabled = reflectionEnabled;
        this.forceRefresh = forceRefresh;
        // Runs before the variant tracker starts, so the reflection targets are already resolved
        // if notifyRunListeners calls updateReflectionTargets.
        loadReflectionMethods();

        variantTracker = new VariantTracker(this);
        variantTracker.start();

        try {
            // Builds a proxy over this instance with one method entry that takes an Integer, bound
            // to the runtime state. adjustPauseCount forwards through it when it is called off
            // that runtime thread.
            this.analyticsHook = new ProxyBuilder(this)
                    .addMethod(strings[23], MethodLookup.byTypes(ExperimentManager.class,
                            Integer.class))
                    .buildProxy(platformInfo.getRuntimeState());
        } catch (NoSuchMethodException e) {
            // If the lookup fails, the error is logged and analyticsHook stays null.
            Logger.errorWithException(LOG_TAG, strings[25], e);
        }

        variantProvider.setCallback(new VariantProviderCallback(this));

        // The raw list carries a DirectExecutor, the provider's dependency loader and the
        // lifecycle event source into SyncManager2.
        List targets = new ArrayList<>();
        targets.add(new DirectExecutor());
        targets.add(variantProvider.getDependencyLoader());
        targets.add(eventSource);
        experimentStore = new SyncManager2(stateStore, apiConfig,
                appsApiConfig, targets, this, sessionData, featureFlags, anonymousUserId, userId, appKey,
                platformInfo, variantProvider.getTimeSource());
        // Attached only after experimentStore exists, because the uploader receives this manager
        // as a back-reference.
        uploader.attach(this);

        experimentStore.addListener(new ExperimentStoreListener(this));
        // If a persisted state exists, its enrolled-id set becomes the enrolledIds field.
        // Otherwise enrollment starts from an empty set.
        ExperimentState state = stateStore.getCurrent();
        if (state != null) {
            enrolledIds = state.getEnrolledIds();
            Logger.info(LOG_TAG, strings[24] + enrolledIds.toString());
        } else {
            enrolledIds = new HashSet<>();
        }
        // Must stay last. refreshExperiments reads settingsStore, statsTracker, experimentStore
        // and enrolledIds, and buildSnapshot reads sessionState, so all of them have to be
        // assigned before this call.
        refresh(attribs, overrides);
    }

    private void unenrollAll(ExperimentSnapshot snapshot) {
        // With no snapshot there is nothing to notify.
        if (snapshot == null) {
            return;
        }

        Collection<ExperimentRecord> tests
                = snapshot.getTests(snapshot.getEnrolledTestIds());
        for (ExperimentRecord test : tests) {
            // Runs inside setUserId before the id is replaced, so buildTestInfo inside
            // notifyUnenrolled still reports the old user id to the listener.
            notifyUnenrolled(test, Apptimize.UnenrollmentReason.CUSTOMER_USER_ID_CHANGED);
            if (Event.flag != 0) {
                return;
            }
        }
    }

    void compareSnapshots(ExperimentSnapshot old, ExperimentSnapshot snapshot) {
        // setUserId passes null as old, so every test in the new snapshot is diffed against
        // nothing and reported to SnapshotDiffHandler.
        ExperimentSnapshot.compare(old, snapshot,
                new SnapshotDiffHandler(this));
    }

    synchronized void refresh(Map<String, Object> attributes, Map<String, Object> overrides) {
        // Public entry point; uses the default RefreshCallback as the completion task.
        refreshExperiments(attributes, overrides, new RefreshCallback(this));
    }

    private synchronized void refreshExperiments( Map<String, Object> attributes,  Map<String, Object> overrides,  Task refreshCallback) {
        // The non-short-circuit | makes sure both scopes are written. With || the overrides would
        // be skipped whenever the attributes already reported a change.
        boolean hasChanged = settingsStore.tryAddVariable(Scope.ATTRIBUTES, attributes)
                | settingsStore.tryAddVariable(Scope.OVERRIDES, overrides);
        // One stats snapshot is shared by refreshConfig and RefreshCompletion, so the request and
        // its completion see the same version.
        SampleInfo records = statsTracker.getSnapshot();
        experimentStore.refreshConfig(records, this.enrolledIds, this.forceRefresh, this.buildSnapshot(),
                new RefreshCompletion(this, hasChanged, records, refreshCallback));
    }

    synchronized void persistState(boolean uploadSynchronously, final SampleInfo lastEventVersion) {
        Logger.debug(LOG_TAG, strings[70]);
        // Enrollment tracking is updated only when a snapshot exists; the upload checks below
        // still run either way.
        ExperimentSnapshot snapshot = getCurrentSnapshot();
        if (snapshot != null) {
            enrollmentTracker.update(snapshot);
        }

        if (uploadSynchronously) {
            // Builds one summary per active test id and sends them only on the synchronous path.
            List<EventFilter> testSummaries = new LinkedList<>();
            for (long testId : getEnrolledIds()) {
                testSummaries.add(buildTestSummary(testId));
                if (Event.flag != 0) {
                    break;
                }
            }

            eventRecorder.sendEventsWithIds(getEnrolledIds(), testSummaries);
        }

        // Uploads right away when the caller's stats version is ahead of the tracker's, or when
        // events are pending. For example, version 5 against a last version of 3 triggers
        // uploadNow. lastEventVersion must not be null.
        if (lastEventVersion.getVersion() > statsTracker.getLastVersion()
                || eventRecorder.hasPendingEvents()) {
            uploader.uploadNow();
        }
    }

    synchronized void recordEventNow(Condition apptimizeTest, String urlHash, String etag, boolean force) {
        // Ignored after shutdown. Otherwise this stores the update immediately with the current
        // stats, enrolled ids and a new snapshot builder.
        if (!shutdown) {
            experimentStore.storeUpdate(apptimizeTest, urlHash, etag, force, this.statsTracker.getSnapshot(),
                    this.enrolledIds, this.forceRefresh, this.buildSnapshot(), null);
        }
    }

    void queueEvent(Condition test, String urlHash, String etag, boolean force) {
        // Deferred onto the work queue, so the caller returns before the QueuedEventTask runs.
        workQueue.enqueue(new QueuedEventTask(this, test, urlHash, etag, force));
    }

    public synchronized void recordEvent( Condition apptimizeTest, String urlHash,
                                                                 String etag,  Task cleanupTask) {
        if (!shutdown) {
            // Unlike recordEventNow, there is no force flag; the caller's cleanup task is handed
            // to dispatchEvent.
            experimentStore.dispatchEvent(apptimizeTest, urlHash, etag, this.statsTracker.getSnapshot(),
                    this.enrolledIds, this.forceRefresh, this.buildSnapshot(), cleanupTask);
        }
    }

    public synchronized void submitEvent(Condition apptimizeTest) {
        if (!shutdown) {
            experimentStore.handleUpdate(apptimizeTest);
        }
    }

    public synchronized void flushEvents() {
        if (!shutdown) {
            // After shutdown this does nothing; otherwise experimentStore.revertToDefault runs
            // under the lock.
            experimentStore.revertToDefault();
        }
    }

    synchronized void applySnapshot(boolean uploadSynchronously, SampleInfo lastEventVersion) {
        // A new snapshot resets the once-per-test guard, so participate and unenrollTest can act
        // again on each test.
        processingIds.clear();
        List<EventFilter> testSummaries = new LinkedList<>();
        for (long testId : getEnrolledIds()) {
            testSummaries.add(buildTestSummary(testId));
            if (Event.flag != 0) {
                break;
            }
        }

        // The asynchronous path tags the batch with the current payload's API version, so a
        // current state must exist here. The synchronous path sends -1 instead.
        if (!uploadSynchronously) {
            eventRecorder.sendBatch(getCurrentState().getPayload().getApiVersion(), getEnrolledIds(),
                    testSummaries);
        } else {
            eventRecorder.sendBatch(-1, getEnrolledIds(), testSummaries);
        }

        enrollmentTracker.update(getCurrentSnapshot());

        // The stats tracker takes its records and events from the version that came with this
        // snapshot.
        statsTracker.replaceRecords(lastEventVersion.getRecords(), lastEventVersion.getEvents());

        Map<String, Object> initialSettings;
        try {
            initialSettings = this.config.getSettings();
        } catch (RuntimeException exception) {
            Logger.warnWithException(LOG_TAG, strings[68], exception);
            initialSettings = new HashMap<>();
        }
        // The summaries are re-sent only when merging the config settings actually changed the
        // CONFIG scope.
        if (settingsStore.tryAddVariable(Scope.CONFIG, initialSettings)) {
            eventRecorder.sendEventsWithIds(getEnrolledIds(), testSummaries);
        }

        uploader.scheduleUpload();

        // Refresh scheduling and processed-listener notification come last, so listeners see
        // stores that have already been updated.
        scheduleRefresh();
        notifyExperimentsProcessed();
    }

    final synchronized void scheduleRefresh() {
        // Hands a ScheduledRefreshTask to the thread pool and returns without waiting for it.
        ExecutorHolder.threadPool.submit(new ScheduledRefreshTask(this));
    }

    final void notifyExperimentsProcessed() {
        final List<Apptimize.OnExperimentsProcessedListener> listenersToNotify;

        synchronized (ExperimentManager.this) {
            Logger.verbose(LOG_TAG, strings[59]);
            testInfoCache = null;
            winnerInfoCache = null;

            // Listeners are copied under the lock and called outside it through AppUtils.post. A
            // listener added after this copy is not called for this round.
            listenersToNotify = new LinkedList<>(processedListeners);
        }

        AppUtils.post(new ProcessedNotifier(this, listenersToNotify));
    }

    void notifyUnenrolled( ExperimentRecord info, Apptimize.UnenrollmentReason reason) {
        final Apptimize.OnTestEnrollmentChangedListener listenerToNotify;
        // The caches are cleared even when no listener is set; the listener is read under the lock
        // and used after it is released.
        synchronized (ExperimentManager.this) {
            Logger.verbose(LOG_TAG, strings[13]);
            testInfoCache = null;
            winnerInfoCache = null;

            listenerToNotify = enrollmentListener;
        }

        if (listenerToNotify != null) {
            // buildTestInfo runs outside this method's own lock block, on the caller's thread,
            // before the callback is posted.
            final ApptimizeTestInfo testInfo = buildTestInfo(info);

            AppUtils.post(new UnenrolledNotifier(this, listenerToNotify, testInfo, reason));
        }
    }

    void notifyEnrolled( ExperimentRecord info) {
        final Apptimize.OnTestEnrollmentChangedListener listenerToNotify;
        // Same pattern as notifyUnenrolled: clear the caches, capture the listener, then post
        // outside the lock.
        synchronized (ExperimentManager.this) {
            Logger.verbose(LOG_TAG, strings[46]);
            testInfoCache = null;
            winnerInfoCache = null;

            listenerToNotify = enrollmentListener;
        }

        if (listenerToNotify != null) {
            final ApptimizeTestInfo testInfo = buildTestInfo(info);

            AppUtils.post(new EnrolledNotifier(this, listenerToNotify, testInfo));
        }
    }

    final synchronized ExperimentSnapshotBuilder buildSnapshot() {
        int experimentsApiVersion;
        // Before any state exists the builder gets API version 0. Otherwise it gets the current
        // payload's version.
        if (getCurrentState() != null) {
            experimentsApiVersion = getCurrentState().getPayload().getApiVersion();
        } else {
            experimentsApiVersion = 0;
        }
        // Collects config, read-only settings, overrides, flags, user attribute entries, group
        // members and session info into one builder. sessionState must not be null.
        return new ExperimentSnapshotBuilder(config, this.getAttributes(), this.getOverrides(), this.getFeatureFlags(),
                getUserAttributes(), getGroupMembers(), sessionState.getSessionInfo(), experimentsApiVersion);
    }

    public synchronized void enroll(Long expId) {
        if (!shutdown) {
            // Adding an id that is already present changes nothing, but the refresh and persist
            // below still run.
            enrolledIds.add(expId);
            // Re-evaluation runs with empty attribute and override maps, and only after that is
            // the changed set written to storage by persist.
            refresh(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
            persist();
        }
    }

    public synchronized void unenroll(Long expId) {
        if (!shutdown) {
            // Removing an id that is absent is a no-op on the set; the refresh and persist still
            // follow.
            enrolledIds.remove(expId);
            refresh(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
            persist();
        }
    }

    public synchronized void clearEnrollments() {
        if (!shutdown) {
            // Drops every requested enrollment, then refreshes and persists like enroll and
            // unenroll.
            enrolledIds.clear();
            refresh(Collections.<String, Object>emptyMap(), Collections.<String, Object>emptyMap());
            persist();
        }
    }

    public synchronized void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }

    public synchronized void addEventListener(EventListener listener) {
        eventListeners.add(listener);
    }

    public synchronized void persist() {
        if (!shutdown) {
            ExperimentState state = stateStore.getCurrent();
            // Without a stored state there is nothing to update, so only a warning is logged.
            if (state == null) {
                Logger.warn(LOG_TAG, strings[67]);
                return;
            }

            // The stored state is replaced with a copy that carries the current enrolledIds, then
            // written back.
            ExperimentState newState = state.withEnrolledIds(enrolledIds);
            stateStore.store(newState);
        }
    }

    public synchronized void updateDeviceTimes() {
        if (!shutdown) {
            ExperimentState state = stateStore.getCurrent();
            if (state == null) {
                Logger.warn(LOG_TAG, strings[66]);
                return;
            }

            // Records both clocks from the scheduler in one new state, then stores it.
            ExperimentState newState = state.withTimes(scheduler.getCurrentTime(),
                    scheduler.getElapsedTime());
            stateStore.store(newState);
        }
    }

    public synchronized Long getStateVersion() {
        ExperimentState state = stateStore.getCurrent();
        if (state != null) {
            // Returns null when no state has been stored yet.
            return state.getVersion();
        }

        return null;
    }

    private void adjustPauseCount( Integer pauseAdjustment) {
        Logger.detail(LOG_TAG, strings[8] + pauseAdjustment);
        // Calls made off the runtime state's thread go through the proxy, which re-issues the
        // adjustment there, and then return.
        if (!platformInfo.getRuntimeState().isCurrentThread()) {
            analyticsHook.call(strings[7], pauseAdjustment);
            if (Event.flag == 0) {
                return;
            }
        }

        // Example: with a count of 2, an adjustment of -1 leaves 1 and returns early; a further -1
        // reaches 0 and refreshes the state under the lock.
        pauseCount += pauseAdjustment;
        Logger.detail(LOG_TAG, strings[6] + pauseCount);
        if (pauseCount != 0) {
            return;
        }

        synchronized (ExperimentManager.this) {
            experimentStore.refreshState();
        }
    }

    public void attachHook(HookSource hook) {
        // The hook gets a HookCallback bound to this manager.
        hook.register(new HookCallback(this));
    }

    public void addEvents( List<Condition2> newEvents) {
        if (!shutdown) {
            // Not synchronized; only the shutdown flag is checked before the conditions are handed
            // to the event recorder.
            eventRecorder.addConditions(newEvents);
        }
    }

    public void removeEvents( List<Condition2> events) {
        // Mirror of addEvents, removing the conditions instead.
        if (!shutdown) {
            eventRecorder.removeConditions(events);
        }
    }

    public ExperimentEntry getVariant( String testName) {
        if (shutdown) {
            return null;
        }

        Long testId = null;
        try {
            synchronized (this) {
                ExperimentEntry variant = null;

                ExperimentSnapshot snapshot = getCurrentSnapshot();
                if (snapshot != null) {
                    // The id is resolved even when no variant is found, so the finally block can
                    // notify listeners for any known test name.
                    testId = snapshot.getTestIdsByName().get(testName);

                    // Lookup order: the enrolled variant for the name first, then the winner
                    // variant.
                    variant = snapshot.getEnrolledVariants().get(testName);
                    if (variant == null) {
                        variant = snapshot.getWinnerVariants().get(testName);

                        if (variant != null) {
                            // An override winner is logged and returned at once. Other winners get
                            // a different notice and are returned at the end of the block.
                            if (variant instanceof OverrideVariant) {
                                Logger.notice(LOG_TAG, strings[79] + StringUtil.quoted(testName)
                                        + strings[78]);
                                if (Event.flag == 0) {
                                    return variant;
                                }
                            }
                            Logger.notice(LOG_TAG, strings[77] +
                                    StringUtil.quoted(testName) + strings[76]);
                        }
                    }
                }

                return variant;
            }
        } finally {
            // Runs after the lock is released, on every exit path including the early return and
            // exceptions. A known test with no variant still notifies the listeners and then
            // returns null.
            if (testId != null) {
                notifyRemoved(testId);
            }
        }
    }

    private void notifyRemoved(long testId) {
        // Calls onTimestamp on each event listener with the test id, and stops early when
        // Event.flag is nonzero.
        for (EventListener listener: eventListeners) {
            listener.onTimestamp(testId);
            if (Event.flag != 0) {
                break;
            }
        }
    }

    private void notifyEventListeners(String tag, EventType type, Map<String,Object> properties) {
        // Passes the tag, type and properties map to each listener without holding the instance
        // lock.
        for (EventListener listener: eventListeners) {
            listener.onEvent(tag, type, properties);
            if (Event.flag != 0) {
                break;
            }
        }
    }

    private void notifyRunListeners(final Long testId, boolean newEnrollment) {
        ExperimentRecord testRecord = null;
        final Apptimize.OnExperimentRunListener runListenerToNotify;
        final Apptimize.OnTestRunListener testListenerToNotify;
        ApptimizeTestInfo testInfo = null;

        // The snapshot, payload and both listeners are read under the lock. The callbacks
        // themselves are posted after the lock is released.
        synchronized (ExperimentManager.this) {
            ExperimentSnapshot snapshot = getCurrentSnapshot();
            if (snapshot == null) {
                return;
            }

            runListenerToNotify = experimentRunListener;
            testListenerToNotify = testRunListener;

            ExperimentState state = snapshot.getState();
            ExperimentPayload experimentDefinition = state.getPayload();
            // Only a Condition payload can resolve a test record; for any other payload nothing is
            // posted.
            if (experimentDefinition instanceof Condition) {
                testRecord = ((Condition) experimentDefinition).getTest(testId);
                testInfo = buildTestInfo(testRecord);

                // Callers pass the result of enrollmentTracker.recordParticipation here. When it
                // is true, the reflection targets are updated and the tracker gets two listener
                // entries for this test info, one with false and one with true.
                if (newEnrollment) {
                    updateReflectionTargets(testRecord);
                    Set concreteVariantListenerSet = new HashSet<>();
                    concreteVariantListenerSet.add(VariantTracker.listenerFor( testInfo, false));
                    concreteVariantListenerSet.add(VariantTracker.listenerFor( testInfo, true));
                    variantTracker.dispatch(concreteVariantListenerSet);
                }

                if (Event.flag != 0) {
                    testRecord = null;
                    testInfo = null;
                }
            }
        }

        // Tracing and the run-listener callback both need the record; the test-run listener only
        // needs the info built from it.
        if (testRecord != null) {
            Trace.log(strings[3] + newEnrollment + strings[4] + ((runListenerToNotify==null)?
                    strings[2]:strings[5]) + " " + testRecord.getTestId() + "" + testRecord.getTestName() + ""
                    + testRecord.getVariantName());

            if (runListenerToNotify != null) {
                AppUtils.post(new ExperimentRunNotifier(this, runListenerToNotify, testRecord, newEnrollment));
            }
        }

        if (testInfo != null && testListenerToNotify != null) {
            AppUtils.post(new TestRunNotifier(this, testListenerToNotify, testInfo, newEnrollment));
        }
    }

    public synchronized void participate( String testName) {
        if (shutdown) {
            return;
        }

        Logger.verbose(LOG_TAG, strings[53]);
        // Both caches are cleared on every call after the shutdown check, even when a later lookup
        // below fails.
        testInfoCache = null;
        winnerInfoCache = null;

        final ExperimentSnapshot snapshot = getCurrentSnapshot();
        if (snapshot == null) {
            return;
        }

        // The name must map to an id, and the id must resolve to a record, or the call ends here.
        Long testId = snapshot.getTestIdsByName().get(testName);
        if (testId == null) {
            return;
        }

        ExperimentRecord testRecord = findTest(testId);
        if (testRecord == null) {
            return;
        }

        // Only names with an enrolled variant count. Winner-only tests are ignored here.
        if (snapshot.getEnrolledVariants().containsKey(testName)) {
            // Participation is recorded on every call. The processingIds guard below only limits
            // the follow-up work.
            boolean alreadyParticipated = enrollmentTracker.recordParticipation(testId,
                    testRecord.getPhase());

            // The first call for a test since the last applySnapshot clears its stats record,
            // records its summary, notifies the listeners, writes the enrollment record and
            // schedules an upload. Later calls skip all of this.
            boolean wasNotProcessing = processingIds.add(testId);

            if (wasNotProcessing) {
                if (Trace.sink != null) {
                    Trace.log(strings[54] + testId + "" + testRecord.getTestName()
                            + "" + testRecord.getVariantName());
                }
                statsTracker.removeRecord(testId);
                eventRecorder.recordTestSummary(buildTestSummary(testId));
                notifyRunListeners(testId, alreadyParticipated);
                writeEnrollmentRecord(testId);
                uploader.scheduleUpload();
            }
        }
    }

    private ExperimentRecord findTest(long testId) {
        // Prefers the state held by experimentStore and falls back to the state inside the current
        // snapshot.
        ExperimentState state = experimentStore.getCurrentSnapshot();
        if (state == null) {
            state = getCurrentSnapshot().getState();
            if (state == null) {
                return null;
            }
        }

        ExperimentPayload experimentDefinition = state.getPayload();
        // Tests can only be looked up in a Condition payload; any other payload gives null.
        if (!(experimentDefinition instanceof Condition)) {
            return null;
        }

        return ((Condition) experimentDefinition).getTest(testId);
    }

    private EventFilter buildTestSummary(long testId) {
        ExperimentRecord record = findTest(testId);
        if (record == null) {
            // An unknown test still produces a summary, with -1 for cycle and phase; for example,
            // id 42 gives (42, -1, -1).
            return new EventFilter(testId, -1L, -1L);
        }

        return new EventFilter(record.getTestId(), record.getCycle(), record.getPhase());
    }

    private void writeEnrollmentRecord(long testId) {
        ExperimentRecord test = findTest(testId);
        if (test == null) {
            return;
        }

        // A phase of -1 means nothing is written.
        if (test.getPhase() != -1) {
            // Keys join the id and cycle with no separator. For example, test 12 in cycle 3 gives
            // "123", and variant 45 in cycle 3 gives "453". buildTestInfo reads the test key back.
            String testKey = "" + testId + "" + test.getCycle();
            String variantKey = ""+test.getVariantId()+""+test.getCycle();
            // Both keys are rewritten if either one is missing. When both exist, only a trace is
            // logged.
            if (settingsStore.getVariable(Scope.ENROLLMENT, testKey) == null
                    || settingsStore.getVariable(Scope.ENROLLMENT, variantKey) == null) {
                Logger.trace(LOG_TAG, strings[10] + testKey
                        + strings[12] +
                        variantKey + strings[11] +
                        String.valueOf(test.getPhase()));
                // Goes through putSetting and setSettings, which skip the refresh for the
                // ENROLLMENT scope. The phase is stored as an Integer because buildTestInfo casts
                // it back.
                putSetting(Scope.ENROLLMENT, testKey, new Integer(test.getPhase()));
                putSetting(Scope.ENROLLMENT, variantKey, new Integer(test.getPhase()));
            } else {
                Logger.trace(LOG_TAG, strings[9]);
            }
        }
    }

    public void unenrollTest(long testId) {
        if (shutdown) {
            DebugLog.log(strings[73] + testId);
            return;
        }

        DebugLog.log(strings[72] + testId);

        synchronized (ExperimentManager.this) {

            // This first lock block only claims the test. If it was already claimed since the last
            // applySnapshot, the call logs and returns.
            boolean wasNotProcessing = processingIds.add(testId);

            if (!wasNotProcessing) {
                DebugLog.logValue(strings[74], testId);
                if (getEnrolledIds().contains(testId)) {
                    DebugLog.logValue(strings[71], testId);
                }
                return;
            }
        }

        try {
            // The lock is released and taken again here. The stats record is dropped for any
            // claimed test, but the summary, participation, listeners and enrollment record follow
            // only when the id is among the active keys.
            synchronized (ExperimentManager.this) {
                statsTracker.removeRecord(testId);
                if (getEnrolledIds().contains(testId)) {
                    DebugLog.logValue(strings[75], testId);
                    eventRecorder.recordTestSummary(buildTestSummary(testId));
                    boolean alreadyParticipated = false;
                    ExperimentRecord testRecord = findTest(testId);
                    if (testRecord != null) {
                        alreadyParticipated = enrollmentTracker.recordParticipation(testId,
                                testRecord.getPhase());
                    }

                    // A missing record leaves the participation flag false, so the run listeners
                    // are notified without the reflection and tracker updates.
                    notifyRunListeners( testId, alreadyParticipated);
                    writeEnrollmentRecord(testId);
                }

                uploader.scheduleUpload();
            }
        } finally {
            // Listeners get the removal notice even if the work above throws.
            notifyRemoved(testId);
        }
    }

    public void recordMetric( String metricName, double valueToAdd) {
        if (shutdown) {
            return;
        }

        synchronized (ExperimentManager.this) {
            // Adds the value under the metric name. The outgoing event carries it in a
            // single-entry property map, and listeners are notified inside the lock.
            statsTracker.recordValue(metricName, valueToAdd);

            Map<String, Object> properties = new HashMap<>();
            properties.put(strings[69], valueToAdd);
            eventRecorder.sendCustomEvent(metricName, EventType.CUSTOM,
                    properties);
            notifyEventListeners(metricName, EventType.CUSTOM, properties);

            uploader.scheduleUpload();
        }
    }

    public void trackEvent(String metricName) {
        if (shutdown) {
            return;
        }

        synchronized (ExperimentManager.this) {
            // Counts one occurrence and sends an empty property map.
            statsTracker.recordValue(metricName, 1);

            Map<String, Object> properties = new HashMap<>();
            eventRecorder.sendCustomEvent(metricName, EventType.CUSTOM,
                    properties);
            notifyEventListeners(metricName, EventType.CUSTOM, properties);
            uploader.scheduleUpload();
        }
    }

    public void logEvent(String tag, EventType eventType, Map<String, Object> properties) {
        if (shutdown) {
            return;
        }

        // The trace runs before the null check, so a null tag is still traced, with a placeholder,
        // before the exception.
        if (Trace.sink != null) {
            Trace.log(strings[58] + eventType + strings[57] +
                    ((tag == null) ? strings[56] : tag) + "");
        }

        if (tag == null) {
            throw new NullPointerException(strings[55]);
        }

        // Listeners hear the event before it is counted or queued, and outside the lock.
        notifyEventListeners(tag, eventType, properties);

        synchronized (ExperimentManager.this) {
            // Lifecycle and session events are sent but not counted. Any other type is counted
            // under its type prefix followed by the label; for example, a CUSTOM event tagged
            // "purchase" counts under its prefix plus "purchase".
            if (eventType != EventType.LIFECYCLE && eventType != EventType.SESSION) {
                statsTracker.recordValue(eventType.getV3Prefix() + buildEventLabel(tag, eventType, properties), 1);
            }

            eventRecorder.sendCustomEvent(tag, eventType, properties);
            uploader.scheduleUpload();
        }
    }

    // Screen and navigation events are labelled from their properties; others use the tag.
    private static String buildEventLabel( String tag, EventType eventType,  Map<String, Object> properties) {
        if (eventType == EventType.SCREEN_VIEW || eventType == EventType.NAVIGATION) {
            // The label starts empty and grows from up to three property values. A separator is
            // added only when something is already in the label. properties must not be null for
            // these two types.
            String label = "";
            if (properties.containsKey(strings[32])) {
                label += properties.get(strings[34]);
            }

            if (strings[38].equals(properties.get(strings[26]))) {
                if (properties.containsKey(strings[29])) {
                    if (label.length() > 0) {
                        label += strings[35];
                    }
                    label += properties.get(strings[39]);
                }
            } else if (strings[31].equals(properties.get(strings[33]))
                    && properties.containsKey(strings[37])) {
                if (label.length() > 0) {
                    label += strings[27];
                }
                label += properties.get(strings[30]);
            }

            // If the last property is absent, the label built so far is returned, and it may still
            // be empty.
            if (!properties.containsKey(strings[28])) {
                return label;
            }

            if (label.length() > 0) {
                label += strings[41] + properties.get(strings[36]) + "";
            } else {
                label += properties.get(strings[40]);
            }
            return label;
        }

        // Every other event type is labelled by its tag.
        return tag;
    }

    public void recordProperties(final String source,  Map<String, Object> properties) {
        if (shutdown) {
            return;
        }

        synchronized (ExperimentManager.this) {
            // Sent as a standard event only; it is not counted in statsTracker and no listeners
            // are notified.
            eventRecorder.sendStandardEvent(source, properties);
            uploader.scheduleUpload();
        }
    }

    public void trackSimpleEvent(String eventTag) {
        if (shutdown) {
            return;
        }

        Map<String, Object> properties = new HashMap<>();
        // Listeners are notified before the lock is taken, and the count increments by one.
        notifyEventListeners(eventTag, EventType.CUSTOM, properties);

        synchronized (ExperimentManager.this) {
            statsTracker.recordValue(eventTag, 1);
            eventRecorder.sendCustomEvent(eventTag, EventType.CUSTOM,
                    properties);

            uploader.scheduleUpload();
        }
    }

    public void recordValue(String tag, double valueToAdd) {
        if (shutdown) {
            return;
        }

        synchronized (ExperimentManager.this) {
            // Unlike recordMetric, the amount goes through recordDelta. It is also echoed in a
            // single-entry property map.
            statsTracker.recordDelta(tag, valueToAdd);

            Map<String, Object> properties = new HashMap<>();
            properties.put(strings[47], valueToAdd);
            eventRecorder.sendCustomEvent(tag, EventType.CUSTOM,
                    properties);
            notifyEventListeners(tag, EventType.CUSTOM, properties);
            uploader.scheduleUpload();
        }
    }

    public void upload() {
        if (shutdown) {
            return;
        }

        ExperimentState experimentState;
        SampleInfo lastEventVersion;
        Map<String, Object> persistedSettings;
        Map<String, Object> internalSettings;
        long lastSettingsVersion;
        List events;
        List definitions;
        // Every input is read under one lock hold, so the payload, stats, settings and events come
        // from the same moment.
        synchronized (ExperimentManager.this) {
            experimentState = experimentStore.getCurrentSnapshot();
            // With no state, or a payload with no definitions, nothing is uploaded and an alert is
            // logged.
            if (experimentState == null) {
                Logger.alert(LOG_TAG, strings[22]);
                return;
            }

            lastEventVersion = statsTracker.getSnapshot();
            persistedSettings = settingsStore.getPublicVariables();
            internalSettings = settingsStore.getInternalVariables();
            lastSettingsVersion = statsTracker.getLastVersion();
            events = eventRecorder.readPendingEvents();

            definitions = experimentState.getPayload().getDefinitions();
            if (definitions == null || definitions.size() == 0) {
                Logger.alert(LOG_TAG, strings[21]);
                return;
            }
        }

        // The network call runs outside the lock.
        HttpURLConnection connection = uploader.upload(definitions, experimentState, lastEventVersion,
                persistedSettings, internalSettings,
                lastSettingsVersion,
                events, getCurrentSnapshot());

        // The stats tracker is moved to the uploaded snapshot, and the events are handed back
        // together with the connection, only when a connection is returned.
        if (connection != null) {
            statsTracker.applySnapshot(lastEventVersion);
            eventRecorder.uploadEvents(events, connection);
        }
    }

    public synchronized void shutdownManager() {
        // The flag is set first so that unsynchronized callers start returning early, then events
        // are flushed and the stats tracker and uploader are stopped. Nothing shown sets it back.
        shutdown = true;
        eventRecorder.flush();
        statsTracker.stop();
        uploader.stop();
    }

    public synchronized List<ExperimentInfo> getPendingEvents() {
        if (shutdown) {
            // Returns a new empty list after shutdown or before any snapshot exists; otherwise it
            // returns the snapshot's own list.
            return new ArrayList<ExperimentInfo>();
        }

        ExperimentSnapshot snapshot = experimentStore.getState();
        if (snapshot == null) {
            return new ArrayList<ExperimentInfo>();
        }
        return snapshot.getExperimentInfos();
    }

    public synchronized ExperimentState getCurrentState() {
        // On experimentStore, getCurrentSnapshot returns the ExperimentState, while getState
        // returns the ExperimentSnapshot; getCurrentSnapshot below returns the latter.
        return experimentStore.getCurrentSnapshot();
    }

    public synchronized void setAttributes(Map<String, Object> attributes) {
        setSettings(Scope.ATTRIBUTES, attributes);
    }

    public synchronized Object getSetting(Scope scope,  String key) {
        return settingsStore.getVariable(scope, key);
    }

    public synchronized void putSetting(Scope source,  String key,  Object value) {
        // A single key and value are wrapped in a SettingUpdate and passed on as the settings map.
        setSettings(source, new SettingUpdate(this, key, value));
    }

    public synchronized void setSettings(Scope scope,  Map<String, Object> settings) {
        if (shutdown) {
            return;
        }

        boolean settingsChanged = settingsStore.tryAddVariable(scope, settings);

        // A refresh is requested only when the store reports a change. ENROLLMENT writes never
        // trigger one, so writeEnrollmentRecord does not cause a refresh.
        if (settingsChanged && scope != Scope.ENROLLMENT) {
            requestRefresh(strings[20]);
        }
    }

    public synchronized void clearSetting( Scope scope) {
        clearSettings(Arrays.asList(scope));
    }

    public synchronized void clearSettings( List<Scope> scopes) {
        if (shutdown) {
            return;
        }

        for (Scope scope : scopes) {
            // Each listed scope is reset in the store. The refresh that follows runs whether or
            // not anything was stored.
            settingsStore.addVariable(scope);
            if (Event.flag != 0) {
                break;
            }
        }

        requestRefresh(strings[48]);
    }

    private synchronized void requestRefresh(final String reasonToLog) {
        ExperimentState state = experimentStore.getCurrentSnapshot();
        // No refresh happens until a Condition payload exists, so changes made before the first
        // config are only stored. The reason is passed to LoggingRefreshCallback.
        if (state != null && state.getPayload() instanceof Condition) {
            refreshExperiments(Collections.<String, Object>emptyMap(),
                    Collections.<String, Object>emptyMap(),
                    new LoggingRefreshCallback(this, reasonToLog));
        }
    }

    private synchronized void loadReflectionMethods() {
        try {
            // Optional integration. A missing class is logged at info level, while a missing
            // method is logged as an error. If only the first method is found, recordMethod stays
            // set but participationMethod stays null.
            Class<?> sdk = Class.forName(strings[64]);
            recordMethod = sdk.getDeclaredMethod(strings[63],
                    String.class,
                    Map.class);
            participationMethod = sdk.getDeclaredMethod(strings[62],
                    String.class,
                    String[].class);
            Logger.info(LOG_TAG, strings[61]);
        } catch (ClassNotFoundException e) {
            Logger.info(LOG_TAG, strings[60]);
        } catch (NoSuchMethodException e) {
            Logger.error(LOG_TAG, strings[65]);
        }
    }

    public synchronized void updateReflectionTargets( ExperimentRecord test) {
        // All three conditions must hold: both methods resolved and reflection enabled.
        if (recordMethod != null && participationMethod != null && reflectionEnabled ) {
            try {
                String appId = strings[15];
                String experimentId = test.getTestName();
                String variantId = test.getVariantName();
                // The details map holds the test name, the variant name and the two joined with no
                // separator; for example, "checkout" and "blue" give "checkoutblue".
                Map<String, String> details = new HashMap<>();
                details.put(strings[19], test.getTestName());
                details.put(strings[16], test.getVariantName());
                details.put(strings[17], experimentId+ ""+
                        variantId);

                // Both reflected methods are invoked with a null receiver, so they must be static.
                recordMethod.invoke(null, appId, details);

                // Builds one joined name per test the user has participated in, from the possibly
                // cached test info, then passes them as a String array.
                Map<String, ApptimizeTestInfo> experiments = getTestInfo();
                List<String> parsedExperiments = new ArrayList<>();
                for (String experimentName : experiments.keySet()) {
                    ApptimizeTestInfo experiment = experiments.get(experimentName);
                    if (experiment.userHasParticipated()) {
                        parsedExperiments.add(experiment.getTestName()+ ""
                                + experiment.getEnrolledVariantName());
                    }
                    if (Event.flag != 0) {
                        break;
                    }
                }
                participationMethod.invoke(null, appId, parsedExperiments.toArray(
                        new String[parsedExperiments.size()]));
            } catch (IllegalAccessException e) {
                Logger.error(LOG_TAG, strings[18]);
            } catch (InvocationTargetException e) {
                Logger.error(LOG_TAG, strings[14]);
            }
        }
    }

    private ApptimizeTestInfo buildTestInfo( ExperimentRecord test) {
        Long testId = test.getTestId();
        Date startDate = null;
        // The start date is left null when the record has none; the timestamp is set only for
        // tests the enrollment tracker knows.
        if (test.getStartTime() != null) {
            startDate = AppUtils.toDate(test.getStartTime());
        }
        Date timestampToShow = null;
        Map<Long, Long> experimentTimestamps = enrollmentTracker.getTimestamps();
        if (experimentTimestamps.containsKey(testId)) {
            timestampToShow = AppUtils.toDate(experimentTimestamps.get(testId));
        }

        // Same id-plus-cycle key that writeEnrollmentRecord writes. An absent entry reports phase
        // 0. The stored value must be an Integer for the cast.
        String testKey = "" + testId + "" + test.getCycle();
        Integer participationPhase = (Integer) settingsStore.getVariable(Scope.ENROLLMENT, testKey);
        if (participationPhase == null) {
            participationPhase = 0;
        }

        return new ApptimizeTestInfo(test.getTestName(), test.getVariantId(), test.getVariantLabel(), test.getVariantName(),
                testId, startDate, timestampToShow,
                enrollmentTracker.hasParticipated(testId),
                test.getCycle(), test.getPhase(), participationPhase, getUserId(), getAnonymousUserId());
    }

    public synchronized Map<String, ApptimizeTestInfo> getTestInfo() {
        if (testInfoCache != null) {
            Logger.verbose(LOG_TAG, strings[52]);

            return testInfoCache;
        }

        Map<String, ApptimizeTestInfo> parsedTests = new HashMap<>();

        ExperimentState state = experimentStore.getCurrentSnapshot();
        if (state == null) {
            // Empty results here are returned without being cached, so the next call tries again.
            return Collections.unmodifiableMap(parsedTests);
        }

        ExperimentPayload experimentDefinition = state.getPayload();
        if (!(experimentDefinition instanceof Condition)) {
            return Collections.unmodifiableMap(parsedTests);
        }
        Condition containerDefinition = (Condition) experimentDefinition;

        // Only active test ids are included. An id missing from the definition is logged and
        // skipped, and results are keyed by test name, so a later test with the same name replaces
        // an earlier one.
        for (long testId : getEnrolledIds()) {
            ExperimentRecord testDefinition = containerDefinition.getTest(testId);
            if (testDefinition == null) {
                Logger.error(LOG_TAG, strings[51] + testId + strings[50]);
                continue;
            }

            ApptimizeTestInfo testInfo = buildTestInfo(testDefinition);
            parsedTests.put(testDefinition.getTestName(), testInfo);

            if (Event.flag != 0) {
                break;
            }
        }

        Logger.verbose(LOG_TAG, strings[49]);
        // Cached read-only until a notification or participate clears it.
        testInfoCache = Collections.unmodifiableMap(parsedTests);

        return testInfoCache;
    }

    public synchronized Map<String, ApptimizeInstantUpdateOrWinnerInfo> getWinnerInfo() {
        if (winnerInfoCache != null) {
            Logger.verbose(LOG_TAG, strings[0]);

            return winnerInfoCache;
        }

        Map<String, ApptimizeInstantUpdateOrWinnerInfo> parsedWinnerInfo = new HashMap<>();

        // Requires both the stored state and the snapshot; a missing one, or a non-Condition
        // payload, gives an uncached empty map.
        ExperimentState state = experimentStore.getCurrentSnapshot();
        if (state == null) {
            return Collections.unmodifiableMap(parsedWinnerInfo);
        }

        ExperimentSnapshot snapshot = experimentStore.getState();
        if (snapshot == null) {
            return Collections.unmodifiableMap(parsedWinnerInfo);
        }

        ExperimentPayload experimentDefinition = state.getPayload();
        if (!(experimentDefinition instanceof Condition)) {
            return Collections.unmodifiableMap(parsedWinnerInfo);
        }
        Condition containerDefinition = (Condition) experimentDefinition;

        Collection<ExperimentEntry> appliedVariants = snapshot.getWinnerVariants().values();
        List<ExperimentInfo> pendingEvents = snapshot.getExperimentInfos();

        for (ExperimentGroup group : containerDefinition.getGroups()) {
            List<StringUtil> variants = group.getVariants();
            // A group with no variant list is skipped.
            if (variants == null) {
                if (Event.flag == 0) {
                    continue;
                }
            }

            // The first matching variant decides the group: either an ExperimentEntry among the
            // applied winners, or a ChainedVariant whose info appears in the snapshot's list. The
            // entry is keyed by group name, and the rest of the group is skipped.
            for (StringUtil candidate : variants) {
                if (candidate instanceof ExperimentEntry
                        && appliedVariants.contains(candidate)) {
                    String winnerName = group.getName();
                    WinnerType winnerType;
                    // The type is INSTANT_UPDATE when the group is flagged as one and WINNER
                    // otherwise. The instant-update and winner id fields are filled only when the
                    // matching group flag is set.
                    if (group.isInstantUpdate()) {
                        winnerType = WinnerType.INSTANT_UPDATE;
                    } else {
                        winnerType = WinnerType.WINNER;
                    }

                    parsedWinnerInfo.put(winnerName, new ApptimizeInstantUpdateOrWinnerInfo(
                            winnerType,
                            (group.isInstantUpdate() ? group.getInstantUpdateId() : null),
                            (group.isInstantUpdate() ? group.getName() : null),
                            (group.isWinner() ? group.getWinnerId() : null),
                            (group.isWinner() ? group.getName() : null),
                            group.getVariantId(), group.getVariantName(), getUserId(), getAnonymousUserId()));
                    break;
                } else if (candidate instanceof ChainedVariant) {
                    ChainedVariant chainedCandidate = (ChainedVariant) candidate;

                    if (pendingEvents.contains(chainedCandidate.getExperimentInfo())) {
                        String winnerName = group.getName();
                        WinnerType winnerType;
                        if (group.isInstantUpdate()) {
                            winnerType = WinnerType.INSTANT_UPDATE;
                        } else {
                            winnerType = WinnerType.WINNER;
                        }

                        parsedWinnerInfo.put(winnerName, new ApptimizeInstantUpdateOrWinnerInfo(
                                winnerType,
                                (group.isInstantUpdate() ? group.getInstantUpdateId() : null),
                                (group.isInstantUpdate() ? group.getName() : null),
                                (group.isWinner() ? group.getWinnerId() : null),
                                (group.isWinner() ? group.getName() : null),
                                group.getVariantId(), group.getVariantName(), getUserId(),
                                getAnonymousUserId()));
                        break;
                    }
                }

                if (Event.flag != 0) {
                    break;
                }
            }

            if (Event.flag != 0) {
                break;
            }
        }

        Logger.verbose(LOG_TAG, strings[1]);
        winnerInfoCache = Collections.unmodifiableMap(parsedWinnerInfo);

        return winnerInfoCache;
    }

    public synchronized Map<Long, Map<String, Object>> getTestsSnapshot() {
        // Rebuilt on every call and not cached. It covers all tests in the definition, not only
        // the enrolled ones.
        Map<Long, Map<String, Object>> refreshedTests = new HashMap<>();

        ExperimentState state = experimentStore.getCurrentSnapshot();
        if (state == null) {
            return Collections.unmodifiableMap(refreshedTests);
        }

        ExperimentPayload experimentDefinition = state.getPayload();
        if (!(experimentDefinition instanceof Condition)) {
            return Collections.unmodifiableMap(refreshedTests);
        }
        Condition containerDefinition = (Condition) experimentDefinition;

        for( ExperimentRecord testDefinition : containerDefinition.getAllTests()) {
            Map<String, Object> serializedTest = new HashMap<>();

            // Each test becomes a read-only map of four fields, keyed by its test id.
            serializedTest.put(strings[42], testDefinition.getTestId());
            serializedTest.put(strings[45], testDefinition.getVariantName());
            serializedTest.put(strings[44], testDefinition.getVariantId());
            serializedTest.put(strings[43], testDefinition.getTestName());

            refreshedTests.put(testDefinition.getTestId(),
                    Collections.unmodifiableMap(serializedTest));

            if (Event.flag != 0) {
                break;
            }
        }

        return Collections.unmodifiableMap(refreshedTests);
    }

    public synchronized void setUserId( String newUserId) {
        // The comparison is null-safe, so null to null is a no-op. There is no shutdown check at
        // this level.
        if (!Utils.equalsNullSafe(this.userId, newUserId)) {
            // Order matters: listeners are told about unenrollment under the old id, the id is
            // then switched in the recorder and store, user-scoped settings are cleared (which
            // requests a refresh), and finally the current snapshot is reported as all new.
            unenrollAll(experimentStore.getState());
            this.userId = newUserId;
            eventRecorder.setUser(newUserId);
            experimentStore.setUserKey(newUserId);
            clearSettings(Arrays.asList(Scope.ATTRIBUTES, Scope.USER_PROPERTIES, Scope.USER_SETTINGS,
                    Scope.USER_STATE, Scope.USER_DATA));
            compareSnapshots(null, experimentStore.getState());
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getAnonymousUserId() {
        return anonymousUserId;
    }

    public synchronized void setExperimentRunListener(Apptimize.OnExperimentRunListener listener) {
        experimentRunListener = listener;
    }

    public synchronized void setTestRunListener(Apptimize.OnTestRunListener listener) {
        testRunListener = listener;
    }

    public synchronized void setEnrollmentListener(Apptimize.OnTestEnrollmentChangedListener
                                                           listener) {
        enrollmentListener = listener;
    }

    public synchronized void addProcessedListener( Apptimize.OnExperimentsProcessedListener listener) {
        processedListeners.add(listener);
    }

    public synchronized void removeProcessedListener( Apptimize.OnExperimentsProcessedListener listener) {
        processedListeners.remove(listener);
    }

    final synchronized Set<Long> getEnrolledIds() {
        // Returns experimentStore's active keys, not the enrolledIds field that enroll and
        // unenroll change.
        return experimentStore.getActiveKeys();
    }

    public synchronized ConfigSource getConfig() {
        return config;
    }

    public synchronized ExperimentSnapshot getCurrentSnapshot() {
        return experimentStore.getState();
    }

    public synchronized Map<String, Object> getAttributes() {
        // Wraps the store's internal variables in a read-only view.
        return Collections.unmodifiableMap(settingsStore.getInternalVariables());
    }

    public synchronized Map<String, Object> getOverrides() {
        return settingsStore.getVariablesByScope(Scope.OVERRIDES);
    }

    public synchronized Map<String, Object> getSettingsFor( SettingsScope selector) {
        return settingsStore.getVariablesBySelector(selector);
    }

    public synchronized Map<String, Object> getSettingsMap( Scope scope) {
        return settingsStore.getVariablesByScope(scope);
    }

    public synchronized Map<String, Boolean> getFeatureFlags() {
        return Collections.unmodifiableMap(featureFlags.getFlags());
    }

    public synchronized Map<String, Set<String>> getGroupMembers() {
        return Collections.unmodifiableMap(variantProvider.getGroupMembers());
    }

    public synchronized List<Map<String, Object>> getUserAttributes() {
        return Collections.unmodifiableList(attributeStore.getEntries());
    }

    public static Map<String, Object> readSettings(  VariableStore settingsStore, Scope source) {
        // Static, so a scope can be read from any VariableStore without a manager instance.
        return settingsStore.getVariablesByScope(source);
    }
}
