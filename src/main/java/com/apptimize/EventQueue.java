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
    private static final String[] literals = {decode(""), decode(""), decode("")};
    final ApiConfig store;
    AnalyticsHook worker;
    final Environment2 config;
    final EventBatcher lock;
    final EventQueue2 sender;
    final WorkQueue counter;
    final long startTime;
    private final VariableStore clock;
    private DefaultEventDispatcher queue;

    public EventQueue(ApiConfig apiConfig, VariableStore variableStore, EventQueue2 eventQueue2, Environment2 environment, EventBatcher batcher, WorkQueue workQueue) {
        this.store = apiConfig;
        this.clock = variableStore;
        this.sender = eventQueue2;
        this.config = environment;
        this.lock = batcher;
        this.counter = workQueue;
        this.startTime = environment.getSession().getStartTime();
        try {
            this.worker = (AnalyticsHook) new ProxyBuilder(this).addMethod(literals[2], MethodLookup.byTypes(EventQueue.class, RequestBuilder.class, DeliveryMode.class)).addMethod(literals[0], MethodLookup.byTypes(EventQueue.class, String.class)).buildProxy(environment.getDispatchThread());
        } catch (NoSuchMethodException e) {
            Logger.error(logTag, literals[1], e);
        }
        this.queue = createQueue();
    }

    public void setUser(String str) {
        this.queue.setUser(str);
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
        config.getSession().beginSession();
        start();
    }

    @Override
    public void onBackground() {
        stop();
    }

    protected void dispatchRecord(RequestBuilder<?, ?> requestBuilder, DeliveryMode mode) {
        dispatch(requestBuilder, mode);
    }

    protected void sendCustomEvent(String str, EventType eventType, Map<String, Object> map) {
        submit(CustomEventRequest.create().setName(str).setSource(eventType).setAttributes(map), DeliveryMode.IMMEDIATE);
    }

    protected void sendStandardEvent(String str, Map<String, Object> map) {
        submit(StandardEventRequest.create().setName(str).setAttributes(map), DeliveryMode.BATCHED);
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

    protected void sendBatch(int i, Set<Long> set, List<EventFilter> list) {
        submit(IdQuery.create().setCount(i).setIds(set).setFilters(list), DeliveryMode.IMMEDIATE);
    }

    protected void sendEventsWithIds(Set<Long> set, List<EventFilter> list) {
        submit(IdEventsRequest.create().setIds(set).setFilters(list).setVariables(this.clock.getVariablesBySelector(AttributeStore.createFilter())), DeliveryMode.IMMEDIATE);
    }

    protected void addConditions(List<Condition2> list) {
        submit(LogRequest.create().setConditions(list), DeliveryMode.BATCHED);
    }

    protected void removeConditions(List<Condition2> list) {
    }

    protected List<JSONObject> readPendingEvents() {
        this.config.getDispatchThread().assertCurrentThread();
        List<JSONObject> arrayList = new ArrayList<>();
        StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        try {
            EventDatabase database = this.store.getDatabase();
            synchronized (this.lock) {
                this.lock.flush();
                EventTransaction transaction = database.beginTransaction();
                try {
                    arrayList = transaction.readEvents();
                    transaction.markSuccessful();
                } finally {
                    transaction.end();
                }
            }
            return arrayList;
        } finally {
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }

    protected boolean hasPendingEvents() {
        if (!this.config.getDispatchThread().isStarted()) {
            return false;
        }
        return countPendingEvents() != 0;
    }

    protected int countPendingEvents() {
        this.config.getDispatchThread().assertCurrentThread();
        int i = 0;
        StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        try {
            EventDatabase database = this.store.getDatabase();
            synchronized (this.lock) {
                EventTransaction transaction = database.beginTransaction();
                try {
                    i = transaction.countEvents() + this.lock.size();
                    transaction.markSuccessful();
                } finally {
                    transaction.end();
                }
            }
            return i;
        } finally {
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }

    protected void uploadEvents(List<JSONObject> list, HttpURLConnection httpURLConnection) {
        this.queue.upload(list, httpURLConnection);
    }

    private void dispatch(RequestBuilder<?, ?> requestBuilder, DeliveryMode mode) {
        this.queue.dispatch(requestBuilder, mode);
    }

    private void submit(RequestBuilder<?, ?> requestBuilder, DeliveryMode mode) {
        if (!this.queue.isDisabled()) {
            applyTimestamps(requestBuilder);
            dispatchRecord(requestBuilder, mode);
        }
    }

    private void applyTimestamps(RequestBuilder<?, ?> requestBuilder) {
        stampWithWindow(requestBuilder, this.config.getSession().getFromTime(), this.config.getSession().getToTime());
    }

    private void stampWithWindow(RequestBuilder<?, ?> requestBuilder, long fromTime, long toTime) {
        applyTimeRange(requestBuilder, fromTime, toTime);
        setTimestamp(requestBuilder);
    }

    private void setTimestamp(RequestBuilder<?, ?> requestBuilder) {
        requestBuilder.setParams(this.clock.getVariablesBySelector(AttributeStore.createFilter()));
    }

    private void applyTimeRange(RequestBuilder<?, ?> requestBuilder, long fromTime, long toTime) {
        requestBuilder.setFromTime(fromTime);
        requestBuilder.setToTime(toTime);
        requestBuilder.setLimit(this.startTime);
    }

    private DefaultEventDispatcher createQueue() {
        return new DefaultEventDispatcher(this);
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String encoded) {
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
