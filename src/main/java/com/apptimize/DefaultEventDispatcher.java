/*
 * Sends built requests either into the in-memory batcher or straight into the event database, and
 * uploads stored events over an HTTP connection, deleting them only after a 2xx answer. Each step
 * that touches the batcher or the database holds the batcher's lock, so adding, writing and
 * deleting never interleave. The user set through setUser is stamped on each event under this
 * object's own lock. start and stop drive the session start and end through the queue.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Keeps EventQueue's requests in the event database until they are uploaded. */
class DefaultEventDispatcher {
    private final EventQueue queue;
    private String user;

    DefaultEventDispatcher(EventQueue queue) {
        this.queue = queue;
    }

    synchronized void setUser(String user) {
        this.user = user;
    }

    boolean isDisabled() {
        return !queue.environment.isStarted();
    }

    /** A session begins: the start request is sent. */
    void start() {
        queue.sendSessionStart();
    }

    /** A session ends: a heartbeat marks its end and the batched events are written out. */
    void stop() {
        queue.sendHeartbeat();
        flush();
    }

    void flush() {
        queue.batcher.flush();
    }

    /**
     * The event is built outside both locks; stamping the user is best effort, as a JSON failure
     * is only logged and the event is still stored or batched.
     */
    void dispatch(RequestBuilder<?, ?> requestBuilder, DeliveryMode mode) {
        Event event = requestBuilder.build();
        synchronized (this) {
            try {
                // putOpt skips the key while user is null, so events dispatched before setUser
                // carry no user.
                event.toJson().putOpt("user", user);
            } catch (JSONException e) {
                Logger.warn(EventQueue.logTag, user, e);
            }
        }
        synchronized (queue.batcher) {
            if (mode == DeliveryMode.BATCHED) {
                queue.batcher.add(event);
                return;
            }
            // Immediate events get their own transaction; if writeEvent throws, markSuccessful is
            // never reached and end() rolls the insert back.
            EventTransaction transaction = queue.store.getDatabase().beginTransaction();
            try {
                transaction.writeEvent(event.toJson());
                transaction.markSuccessful();
            } finally {
                transaction.end();
            }
        }
    }

    /** Sends these events on the open connection and deletes them once the server took them. */
    void upload(List<JSONObject> events, HttpURLConnection connection) {
        try {
            OutputStream out = connection.getOutputStream();
            try {
                // The body is a JSON object whose "events" array holds the events, sent as UTF-8;
                // the stream is closed before the response code is read.
                out.write(new JSONObject().put("events", new JSONArray(events)).toString()
                        .getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            // Any status outside 200 to 299 is logged and the events stay in the database.
            if (code < 200 || code >= 300) {
                Logger.warn(EventQueue.logTag, String.valueOf(code));
                return;
            }
            synchronized (queue.batcher) {
                EventTransaction transaction = queue.store.getDatabase().beginTransaction();
                try {
                    // Deletion goes by count, not by id: sending 3 events removes the 3 rows with
                    // the lowest ids, so the list is expected to be the oldest rows in id order.
                    transaction.deleteOldest(events.size());
                    transaction.markSuccessful();
                } finally {
                    transaction.end();
                }
            }
        } catch (IOException | JSONException e) {
            Logger.warn(EventQueue.logTag, connection.getURL().toString(), e);
        } finally {
            // Disconnects on every path, after success, a bad status or an exception.
            connection.disconnect();
        }
    }
}
