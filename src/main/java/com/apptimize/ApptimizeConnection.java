/*
 * Keeps one live connection to a remote session through a Transport and routes its JSON messages.
 * handleMessage picks a branch by the message's type field and passes the work to the experiment
 * manager, the event queue or the image listener. Outgoing messages leave through send, which
 * wraps them in an envelope, or through sendWhenReady, which holds them until a ready message
 * arrives. The paused, suspended and closed flags all guard connect and reconnect: if any one is
 * set, the transport stays stopped.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApptimizeConnection {
    static final String TAG;

    final String appKey;
    final String environmentName;
    final Transport transport;
    final String sessionId;

    private final ExperimentManager experimentManager;
    private final EventQueue eventQueue;
    Environment2 environment;
    /**
     * Created with a bound of 10; holds messages passed to sendWhenReady before the ready message,
     * and sendHeld drains it.
     */
    private final BoundedQueue<JSONObject> heldMessages;
    ImageListener imageListener;

    /**
     * False until a ready message arrives; decides whether sendWhenReady sends at once or queues.
     */
    private boolean ready;
    /**
     * Starts true, so a new connection does not connect until setPaused(false) runs.
     */
    private boolean paused;
    private boolean suspended;
    /**
     * Never cleared, so once close runs, connect and reconnect return at once from then on.
     */
    private boolean closed;

    public static int l;

    /**
     * Message types, keys and log texts are all looked up in this table by index.
     */
    private static final String[] strings;

    static {
        // String table, XOR-encoded with a repeating five-value key
        String[] table = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", ""
        };
        // Each character is XORed with a mask chosen by its position modulo 5, so the mask repeats
        // every five characters; each result is interned.
        for (int index = 0; index < table.length; index++) {
            char[] chars = table[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 51;
                        break;
                    case 1:
                        mask = 52;
                        break;
                    case 2:
                        mask = 90;
                        break;
                    case 3:
                        mask = 29;
                        break;
                    default:
                        mask = 90;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            table[index] = new String(chars).intern();
        }
        strings = table;
        // TAG is set in the same static block, after the table is built.
        TAG = ApptimizeConnection.class.getSimpleName();
    }

    public ApptimizeConnection(
            String key, String sessionId, String environment,
            String url, Map<String, String> config, ExperimentManager settings, EventQueue userStore,
            Environment2 listener, boolean suspended) {
        heldMessages = new BoundedQueue<>(10);
        ready = false;
        paused = true;
        closed = false;
        this.appKey = key;
        this.sessionId = sessionId;
        this.environmentName = environment;
        transport = new Transport(url, config, this, listener);
        this.experimentManager = settings;
        this.eventQueue = userStore;
        this.environment = listener;
        this.suspended = suspended;

        // Registers a ConnectionEventForwarder that holds this connection with the experiment
        // manager.
        settings.addEventListener(new ConnectionEventForwarder(this));
    }

    public synchronized void connect() {
        // Any set flag makes connect a no-op; because paused starts true, a first call right after
        // construction does nothing.
        if (closed) return;
        if (suspended) return;
        if (paused) return;
        transport.connect();
    }

    private synchronized void setReady(boolean ready) {
        this.ready = ready;
    }

    private synchronized boolean isReady() {
        return ready;
    }

    public void followForeground(ActivityTracker3 hookSource) {
        hookSource.addListener(new ForegroundListener(this));
    }

    public void setImageListener(ImageListener handler) {
        this.imageListener = handler;
    }

    synchronized void setPaused(boolean paused) {
        // Unlike setSuspended, there is no check for an unchanged value, so every call stops or
        // reconnects the transport.
        this.paused = paused;
        if (paused) {
            disconnect();
        } else {
            reconnect();
        }
    }

    public synchronized void setSuspended(boolean suspended) {
        // An unchanged value returns early, so repeated calls don't restart or stop the transport
        // again.
        if (this.suspended == suspended) return;
        this.suspended = suspended;
        if (suspended) {
            disconnect();
        } else {
            reconnect();
        }
    }

    public synchronized void close() {
        closed = true;
        disconnect();
    }

    private void disconnect() {
        transport.stop();
    }

    private synchronized void reconnect() {
        if (closed) return;
        if (suspended) return;
        if (paused) return;
        transport.connect();
    }

    public void handleMessage(JSONObject message, Environment2 listener) {
        // The message's type field picks the branch below; types that no branch matches fall to
        // the final else.
        String type = message.optString(strings[32]);

        if (type == null) {
            Logger.verbose(TAG, strings[23]);
            transport.drop();
            return;
        }

        // This branch flushes the manager's events and, when an image listener is set, asks it for
        // a capture.
        if (type.equals(strings[4])) {
            experimentManager.flushEvents();
            if (imageListener != null) {
                imageListener.requestCapture();
            }
        } else if (type.equals(strings[17])) {
            logRemoteError(message);
        } else if (type.equals(strings[7])) {
            // rejectMessage throws UnsupportedOperationException outside any try, so the exception
            // leaves handleMessage to its caller.
            rejectMessage(message);
        } else if (type.equals(strings[11])) {
            flushEvents();
        } else if (type.equals(strings[25])) {
            // Ignored outright: nothing is logged and the transport is not dropped.
            return;
        } else if (type.equals(strings[8])) {
            eventQueue.flush();
        } else if (type.equals(strings[18])) {
            // This and the next four branches route the message to the image listener when one is
            // set; otherwise they log at debug level and the message is lost.
            if (imageListener == null) {
                Logger.debug(TAG, strings[16]);
            } else {
                imageListener.routeMessage(message);
            }
        } else if (type.equals(strings[29])) {
            if (imageListener == null) {
                Logger.debug(TAG, strings[10]);
            } else {
                imageListener.routeMessage(message);
            }
        } else if (type.equals(strings[14])) {
            if (imageListener == null) {
                Logger.debug(TAG, strings[31]);
            } else {
                imageListener.routeMessage(message);
            }
        } else if (type.equals(strings[26])) {
            if (imageListener == null) {
                Logger.debug(TAG, strings[15]);
            } else {
                imageListener.routeMessage(message);
            }
        } else if (type.equals(strings[22])) {
            if (imageListener == null) {
                Logger.debug(TAG, strings[19]);
            } else {
                imageListener.routeMessage(message);
                // Only this routed type also requests a capture after routing.
                imageListener.requestCapture();
            }
        } else if (type.equals(strings[30])) {
            // The flag is set before the queue is flushed, so later sendWhenReady calls go
            // straight out instead of queueing.
            setReady(true);
            sendHeld();
        } else if (type.equals(strings[12])) {
            if (imageListener == null) {
                Logger.debug(TAG, strings[24]);
            } else {
                imageListener.handleImage(message);
            }
        } else if (type.equals(strings[33])) {
            try {
                // The Condition is built from a nested object with the Environment2 passed to this
                // call, submitted, and then evaluations for all its tests are sent, built from the
                // manager's current state plus default config; both exception kinds are logged, so
                // a bad message doesn't escape.
                Condition event = Condition.fromJson(message.getJSONObject(strings[9]), listener);
                experimentManager.submitEvent(event);

                sendEvaluations(event.getAllTests(), new ExperimentSnapshotBuilder(experimentManager.getConfig(),
                    experimentManager.getAttributes(),
                    experimentManager.getOverrides(),
                    experimentManager.getFeatureFlags(),
                    experimentManager.getUserAttributes(),
                    experimentManager.getGroupMembers(),
                    ConfigBuilder.defaults().build(),
                    -1));
            } catch (RuntimeException e) {
                Logger.error(TAG, strings[28], e);
            } catch (JSONException e) {
                Logger.error(TAG, strings[21], e);
            }

        } else if (type.equals(strings[27])) {
            sendAttributeKeys();
        } else if (type.equals(strings[6])) {
            // Status 8 closes the connection for good; any other status only logs and drops the
            // transport.
            if (message.optInt(strings[37]) == 8) {
                close();
                String importantMessage = "";
                // The transport URL is added to the warning unless it equals a fixed table entry.
                if (!strings[36].equals(transport.getUrl())) {
                    importantMessage = strings[34] + transport.getUrl();
                }
                Logger.warn(TAG, strings[5] + importantMessage + strings[35]);
            } else {
                Logger.info(TAG, strings[13] + message);
                transport.drop();
            }
        } else {
            // Unknown types are logged with the whole message, and the transport is dropped.
            Logger.info(TAG, strings[20] + message);
            transport.drop();
        }
    }

    public boolean isConnected() {
        return transport.isConnected();
    }

    public void send(JSONObject message) {
        // Each message goes out wrapped in an envelope: a type entry plus the payload under
        // another key. On JSONException only a warning is logged and the message is not sent.
        JSONObject mess = new JSONObject();
        try {
            mess.put(strings[58], strings[56]);
            mess.put(strings[57], message);
            transport.send(mess);
        } catch (JSONException e) {
            Logger.warn(TAG, strings[55], e);
        }
    }

    public synchronized void sendWhenReady(JSONObject message) {
        // Before the ready message, messages are queued in order and sent when it arrives; after
        // it, they go straight out.
        if (isReady()) {
            send(message);
        } else {
            heldMessages.add(message);
        }
    }

    private void sendHeld() {
        for (JSONObject queued : heldMessages.takeAll()) {
            send(queued);
        }
    }

    /* Message handlers */
    public void logRemoteError(JSONObject message) {
        try {
            // getString throws when the field is missing, which is logged as a warning instead of
            // the remote error.
            String log = message.getString(strings[43]);
            Logger.error(TAG, strings[44] + log);
        } catch (JSONException e) {
            Logger.warn(TAG, strings[45], e);
        }
    }

    private void rejectMessage(JSONObject message) {
        throw new UnsupportedOperationException(strings[42]);
    }

    private void flushEvents() {
        experimentManager.flushEvents();
    }

    /* Connection requests */
    public void sendEvent(String name, EventType eventType, Map<String, Object> attributes) {
        try {
            JSONObject messageObj = new JSONObject();
            messageObj.put(strings[64], strings[66]);
            messageObj.put(strings[65], name);

            // The event type is sent by its key, not by the enum name.
            messageObj.put(strings[63], eventType.getKey());

            // The attributes map becomes a nested JSON object in the event body.
            messageObj.put(strings[67], new JSONObject(attributes));
            send(messageObj);
        } catch (JSONException e) {
            Logger.verbose(TAG, strings[68]);
        }
    }

    public void sendUserId(String userId) {
        try {
            JSONObject obj = new JSONObject();
            obj.put(strings[53], strings[52]);
            obj.put(strings[51], userId);
            // Goes through sendWhenReady, so the user id waits for the ready message.
            sendWhenReady(obj);
        } catch (JSONException e) {
            Logger.verbose(TAG, strings[54]);
        }
    }

    public void sendSessionTime(long millis) {
        try {
            JSONObject obj = new JSONObject();
            obj.put(strings[50], strings[47]);
            obj.put(strings[46], millis);
            // Waits for ready like the user id; the breadcrumb is added once the message has been
            // sent or queued.
            sendWhenReady(obj);
            Breadcrumbs.add(strings[48]);
        } catch (JSONException e) {
            Logger.verbose(TAG, strings[49]);
        }
    }

    public void sendEvaluations(List<ExperimentRecord> experiments, ExperimentSnapshotBuilder snapshot) {
        try {
            JSONObject obj = new JSONObject();
            obj.put(strings[39], strings[41]);

            JSONArray exps = new JSONArray();
            for (ExperimentRecord cond : experiments) {
                Long id = cond.getTestId();
                // Records without a test id are skipped, so the array can be shorter than the
                // list, or empty.
                if (id != null) exps.put(new PreviewEvaluationJson(this, id, cond, snapshot));
            }
            obj.put(strings[38], exps);

            send(obj);

        } catch (JSONException e) {
            Logger.verbose(TAG, strings[40]);
        }
    }

    public void sendAttributeKeys() {
        try {
            JSONObject obj = new JSONObject();
            obj.put(strings[62], strings[60]);

            JSONArray keys = new JSONArray();

            // Only the keys of the attribute scope are sent, never their values.
            for (String key : experimentManager.getSettingsMap(Scope.ATTRIBUTES).keySet()) {
                keys.put(key);
            }
            obj.put(strings[61], keys);

            // Sent through the transport directly, skipping the envelope and the ready queue;
            // sendVariables does the same.
            transport.send(obj);
        } catch (JSONException e) {
            Logger.verbose(TAG, strings[59]);
        }
    }

    public void sendVariables() {
        try {
            JSONObject obj = new JSONObject();
            obj.put(strings[2], strings[0]);
            JSONArray variables = new JSONArray();

            for (Object vars : Apptimize.variables.values()) {
                // Each value of Apptimize.variables is read as a list of ApptimizeVar, and each
                // variable is sent with its type and default value.
                for (ApptimizeVar variable : (List<ApptimizeVar>) vars) {
                    String currentType = VariableUtils.getType(variable);
                    Object currentDefaultValue = VariableUtils.getDefaultValue(variable);

                    variables.put(new VariableJson(this, variable, currentType, currentDefaultValue));
                }
            }

            obj.put(strings[1], variables);
            transport.send(obj);
        } catch (JSONException e) {
            Logger.verbose(TAG, strings[3]);
        }
    }
}
