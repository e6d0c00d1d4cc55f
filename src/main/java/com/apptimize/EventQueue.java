/*
 * Builds analytics requests, stamps them with session data and hands them to a
 * DefaultEventDispatcher, which also handles user, flush, start/stop and upload calls. Each send
 * method picks a request type and a delivery mode, then goes through submit. Submit drops the
 * request when the dispatcher is disabled; otherwise it stamps the session window, the start-time
 * limit and the current variables before dispatching. App lifecycle drives the dispatcher:
 * foreground begins a session and starts it, and background stops it. The pending-event methods
 * read the event database on the dispatch thread while holding the batcher's lock.
 */
package com.apptimize;

import android.app.Activity;
import android.os.StrictMode;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class EventQueue implements AppStateListener {
    public static boolean debugMode = false;
    static final String logTag = EventQueue.class.getSimpleName();
    /**
     * Decoded once when the class loads. Indexes 2 and 0 name the two methods registered on the
     * proxy, and index 1 is the log message for a failed lookup.
     */
    private static final String[] literals = {decode(""), decode(""), decode("")};
    final ApiConfig store;
    AnalyticsHook worker;
    final Environment2 environment;
    final EventBatcher batcher;
    final EventQueue2 sender;
    final WorkQueue workQueue;
    final long startTime;
    private final VariableStore variableStore;
    private DefaultEventDispatcher queue;

    public EventQueue(ApiConfig apiConfig, VariableStore variableStore, EventQueue2 eventQueue2, Environment2 environment, EventBatcher batcher, WorkQueue workQueue) {
        this.store = apiConfig;
        this.variableStore = variableStore;
        this.sender = eventQueue2;
        this.environment = environment;
        this.batcher = batcher;
        this.workQueue = workQueue;
        this.startTime = environment.getSession().getStartTime();
        // The proxy binds two methods, found by parameter types, to the dispatch thread. If either
        // lookup fails, the error is logged and worker keeps its default null.
        try {
            this.worker = new ProxyBuilder(this).addMethod(literals[2], MethodLookup.byTypes(EventQueue.class, RequestBuilder.class, DeliveryMode.class)).addMethod(literals[0], MethodLookup.byTypes(EventQueue.class, String.class)).buildProxy(environment.getDispatchThread());
        } catch (NoSuchMethodException e) {
            Logger.error(logTag, literals[1], e);
        }
        // Created after every other field is assigned, with this passed in.
        this.queue = createQueue();
    }

    public void setUser(String user) {
        this.queue.setUser(user);
    }

    public void flush() {
        this.queue.flush();
    }

    public void start() {
        this.queue.start();
    }

    public void stop() {
        this.queue.stop();
    }

    @Override
    public void onForeground(Activity activity) {
        environment.getSession().beginSession();
        start();
    }

    @Override
    public void onBackground() {
        stop();
    }

    protected void dispatchRecord(RequestBuilder<?, ?> requestBuilder, DeliveryMode mode) {
        dispatch(requestBuilder, mode);
    }

    /**
     * Custom events use IMMEDIATE delivery, while standard events, heartbeats and condition logs
     * below use BATCHED.
     */
    protected void sendCustomEvent(String name, EventType eventType, Map<String, Object> attributes) {
        submit(CustomEventRequest.create().setName(name).setSource(eventType).setAttributes(attributes), DeliveryMode.IMMEDIATE);
    }

    protected void sendStandardEvent(String name, Map<String, Object> attributes) {
        submit(StandardEventRequest.create().setName(name).setAttributes(attributes), DeliveryMode.BATCHED);
    }

    protected void recordTestSummary(EventFilter filter) {
        submit(FilteredTimeQuery.create().setFilterId(filter.getId()).setFilter(filter), DeliveryMode.IMMEDIATE);
    }

    protected void sendHeartbeat() {
        submit(HeartbeatRequest.create(), DeliveryMode.BATCHED);
    }

    protected void sendSessionStart() {
        submit(SessionStartRequest.create(), DeliveryMode.IMMEDIATE);
    }

    protected void sendBatch(int count, Set<Long> ids, List<EventFilter> filters) {
        submit(IdQuery.create().setCount(count).setIds(ids).setFilters(filters), DeliveryMode.IMMEDIATE);
    }

    protected void sendEventsWithIds(Set<Long> ids, List<EventFilter> filters) {
        submit(IdEventsRequest.create().setIds(ids).setFilters(filters).setVariables(this.variableStore.getVariablesBySelector(AttributeStore.createFilter())), DeliveryMode.IMMEDIATE);
    }

    protected void addConditions(List<Condition2> conditions) {
        submit(LogRequest.create().setConditions(conditions), DeliveryMode.BATCHED);
    }

    protected void removeConditions(List<Condition2> conditions) {
    }

    /**
     * Must be called on the dispatch thread. Disk access is allowed under StrictMode for the
     * duration, and the previous policy is restored in finally, even when the read throws.
     */
    protected List<JSONObject> readPendingEvents() {
        this.environment.getDispatchThread().assertCurrentThread();
        List<JSONObject> events = new ArrayList<>();
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            EventDatabase database = this.store.getDatabase();
            // The batcher is flushed and the database is read inside one lock on the batcher, and
            // the read is committed with markSuccessful before end.
            synchronized (this.batcher) {
                this.batcher.flush();
                EventTransaction transaction = database.beginTransaction();
                try {
                    events = transaction.readEvents();
                    transaction.markSuccessful();
                } finally {
                    transaction.end();
                }
            }
            return events;
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    protected boolean hasPendingEvents() {
        // Returns false without counting when the dispatch thread has not started, so the thread
        // assertion and the database access are skipped.
        if (!this.environment.getDispatchThread().isStarted()) {
            return false;
        }
        return countPendingEvents() != 0;
    }

    protected int countPendingEvents() {
        this.environment.getDispatchThread().assertCurrentThread();
        int count = 0;
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            EventDatabase database = this.store.getDatabase();
            synchronized (this.batcher) {
                EventTransaction transaction = database.beginTransaction();
                try {
                    // The total adds the events still held by the batcher to the rows in the
                    // database, both read under the same lock; for example, 3 stored plus 2
                    // batched gives 5.
                    count = transaction.countEvents() + this.batcher.size();
                    transaction.markSuccessful();
                } finally {
                    transaction.end();
                }
            }
            return count;
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    protected void uploadEvents(List<JSONObject> events, HttpURLConnection connection) {
        this.queue.upload(events, connection);
    }

    private void dispatch(RequestBuilder<?, ?> requestBuilder, DeliveryMode mode) {
        this.queue.dispatch(requestBuilder, mode);
    }

    /**
     * Nothing is stamped or dispatched while the dispatcher reports itself disabled, and the
     * request is dropped without notice.
     */
    private void submit(RequestBuilder<?, ?> requestBuilder, DeliveryMode mode) {
        if (!this.queue.isDisabled()) {
            applyTimestamps(requestBuilder);
            // Goes through the protected dispatchRecord, so a subclass can intercept every
            // submitted request.
            dispatchRecord(requestBuilder, mode);
        }
    }

    private void applyTimestamps(RequestBuilder<?, ?> requestBuilder) {
        stampWithWindow(requestBuilder, this.environment.getSession().getFromTime(), this.environment.getSession().getToTime());
    }

    private void stampWithWindow(RequestBuilder<?, ?> requestBuilder, long fromTime, long toTime) {
        applyTimeRange(requestBuilder, fromTime, toTime);
        setTimestamp(requestBuilder);
    }

    /**
     * Despite its name, this sets no timestamp; it attaches as params the variables returned for a
     * fresh AttributeStore filter.
     */
    private void setTimestamp(RequestBuilder<?, ?> requestBuilder) {
        requestBuilder.setParams(this.variableStore.getVariablesBySelector(AttributeStore.createFilter()));
    }

    private void applyTimeRange(RequestBuilder<?, ?> requestBuilder, long fromTime, long toTime) {
        requestBuilder.setFromTime(fromTime);
        requestBuilder.setToTime(toTime);
        // The limit is the session start time read once in the constructor, not the current
        // session's value.
        requestBuilder.setLimit(this.startTime);
    }

    private DefaultEventDispatcher createQueue() {
        return new DefaultEventDispatcher(this);
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String encoded) {
        // Position i uses the key for i % 5, so positions 2 and 7 share a key. The result is
        // interned, so equal decoded strings are one instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
