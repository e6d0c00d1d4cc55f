/*
 * Wraps a WebSocketClient to a fixed URL with a small state machine. connect clears the stopped
 * flag and, from IDLE, resume opens a new client in the CONNECTING state, handing socket events to
 * a TransportCallbacks built for this Transport. handleConnected marks the state CONNECTED and
 * sends the device info before calling sendVariables. handleClosed returns the state to IDLE and,
 * unless stopped, schedules a ResumeIfIdleTask five seconds later. stop sets stopped, closes the
 * socket and resets to IDLE. Most methods synchronize on the Transport.
 */
package com.apptimize;

import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/** The dashboard's socket: connects, sends JSON, hands what arrives to the connection and reconnects after a loss. */
class Transport {
    static final String TAG = Transport.class.getSimpleName();
    static final long RETRY_SECONDS = 5;

    private final String url;
    private final Map<String, String> headers;
    private final ApptimizeConnection connection;
    private final Environment2 environment;
    /**
     * Declared volatile because the anonymous client's callbacks compare against it without taking
     * the lock.
     */
    private volatile WebSocketClient client;
    /**
     * Starts true, so resume does nothing until connect has been called.
     */
    private boolean stopped = true;
    ConnectionState state = ConnectionState.IDLE;

    Transport(String url, Map<String, String> headers, ApptimizeConnection connection, Environment2 environment) {
        this.url = url;
        this.headers = headers;
        this.connection = connection;
        this.environment = environment;
    }

    /** Connects unless already connecting or connected. */
    synchronized void connect() {
        stopped = false;
        if (state == ConnectionState.IDLE) {
            resume();
        }
    }

    synchronized void resume() {
        if (stopped) {
            return;
        }
        state = ConnectionState.CONNECTING;
        final NetworkListener2 listener = new TransportCallbacks(this);
        client = new WebSocketClient(URI.create(url), headers) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                listener.onConnected();
            }

            @Override
            public void onMessage(String message) {
                listener.onText(message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                // The buffer's remaining bytes are copied into a new array before being handed on.
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                listener.onBinary(data);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // Events from a client that is no longer current, for example one cleared by stop
                // or handleClosed, are ignored, so a stale socket cannot reset the state.
                if (client == this) {
                    listener.onClose(code, reason);
                }
            }

            @Override
            public void onError(Exception error) {
                if (client == this) {
                    listener.onError(error);
                }
            }
        };
        client.connect();
    }

    /** Closes for good, until connect() is called again. */
    synchronized void stop() {
        stopped = true;
        // stopped is set before closing, so even a close event that still reaches handleClosed
        // schedules no retry; clearing client makes later events from the old socket fail the
        // client == this check.
        drop();
        client = null;
        state = ConnectionState.IDLE;
    }

    /** Drops the socket; unless stopped, a new one follows. */
    synchronized void drop() {
        // drop itself changes no state; client and state are reset only by handleClosed or stop.
        if (client != null) {
            client.close();
        }
    }

    synchronized void send(JSONObject message) {
        // Messages sent before CONNECTED, or after a close, are silently dropped, not queued.
        if (isConnected()) {
            client.send(message.toString());
        }
    }

    synchronized boolean isConnected() {
        return state == ConnectionState.CONNECTED;
    }

    String getUrl() {
        return url;
    }

    synchronized void handleConnected() {
        state = ConnectionState.CONNECTED;
        try {
            send(new DeviceInfoBuilder(connection).build());
            connection.sendVariables();
        } catch (JSONException e) {
            Logger.warn(TAG, "", e);
        }
    }

    static void handleText(Transport transport, String data) {
        try {
            transport.connection.handleMessage(new JSONObject(data), transport.environment);
        } catch (JSONException e) {
            Logger.warn(TAG, "", e);
            // Text that is not valid JSON drops the current socket.
            transport.drop();
        }
    }

    static void handleBinary(Transport transport, byte[] bytes) {
        // Binary frames are treated as UTF-8 JSON text.
        handleText(transport, new String(bytes, StandardCharsets.UTF_8));
    }

    synchronized void handleClosed(String reason) {
        Logger.info(TAG, reason);
        client = null;
        state = ConnectionState.IDLE;
        if (!stopped) {
            // The retry runs on the shared scheduler five seconds later and is given this
            // Transport.
            ExecutorHolder.scheduler.schedule(new ResumeIfIdleTask(this), RETRY_SECONDS, TimeUnit.SECONDS);
        }
    }

    static void handleError(Transport transport, Exception error) {
        // Only logs the error; the state is left unchanged.
        Logger.warn(TAG, "", error);
    }

    synchronized void handleFailure() {
        // A failure closes the current socket exactly as drop does.
        drop();
    }
}
