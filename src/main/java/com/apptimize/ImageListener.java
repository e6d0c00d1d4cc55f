package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dashboard's side of the screen: sends screenshots with their view hierarchy, asks the dashboard for
 * images, and passes the visual-editor messages on.
 */
class ImageListener {
    static final String LOG_TAG = ImageListener.class.getSimpleName();
    private static final String[] strings = {"", "", "", "", ""};
    final ApptimizeConnection connection;
    final ImageLoader loader;
    final ApptimizeState state;
    final MessageRouter router;
    int captureId;
    private String sentHierarchy;

    ImageListener(ApptimizeConnection connection, ImageLoader loader, ApptimizeState state, ActivityTracker2 tracker) {
        this.connection = connection;
        this.loader = loader;
        this.state = state;
        this.router = new MessageRouter(tracker);
        connection.setImageListener(this);
        if (loader != null) {
            loader.setListener(this);
        }
    }

    /** The dashboard wants the current screen. */
    void requestCapture() {
        if (state != null) {
            AppUtils.post(new ScheduleCaptureTask(this, state));
        }
    }

    /** A visual-editor message: passed on to the screen's tracker. */
    void routeMessage(JSONObject message) {
        router.route(message);
    }

    /** An image the dashboard sent in answer to requestImage. */
    void handleImage(JSONObject message) {
        if (loader != null) {
            loader.handleResponse(message);
        }
    }

    void send(JSONObject message) {
        connection.send(message);
    }

    void requestImage(URI uri) {
        try {
            JSONObject request = new JSONObject();
            request.put(strings[0], strings[1]);
            request.put(strings[2], uri.toString());
            send(request);
        } catch (JSONException e) {
            Logger.warn(LOG_TAG, "", e);
        }
    }

    /** On the main thread: draws the activity's window and reads its views, then encodes them off it. */
    void captureScreen(Activity activity) {
        View root = activity.getWindow().getDecorView();
        try {
            if (root.getWidth() <= 0 || root.getHeight() <= 0) {
                throw new ScanException(this);
            }
            JSONArray hierarchy = new JSONArray().put(scan(root));
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            ExecutorHolder.threadPool.execute(new CaptureScreenTask(this, activity, shot, hierarchy));
        } catch (ScanException | JSONException e) {
            Logger.warn(LOG_TAG, "", e);
        }
    }

    private JSONArray scan(View view) throws JSONException {
        JSONArray node = new JSONArray().put(view.getClass().getName()).put(view.getId())
                .put(view.getLeft()).put(view.getTop()).put(view.getWidth()).put(view.getHeight());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                node.put(scan(group.getChildAt(i)));
            }
        }
        return node;
    }

    /** Whether the dashboard is connected. */
    boolean isActive() {
        return connection.isConnected();
    }

    /** Sends the hierarchy first when it changed since the last capture, else the image under the last capture id. */
    synchronized void captureScreen(Activity activity, Bitmap shot, JSONArray hierarchy, boolean imageOnly) {
        String tree = hierarchy.toString();
        if (!imageOnly && !tree.equals(sentHierarchy)) {
            sentHierarchy = tree;
            captureId++;
            new SendScreenshotTask(this, hierarchy, activity, shot).run();
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Base64OutputStream base64 = new Base64OutputStream(bytes, 1);
            shot.compress(Bitmap.CompressFormat.PNG, 100, base64);
            base64.close();
            JSONObject message = new JSONObject();
            message.put(strings[0], strings[3]);
            message.put(strings[2], captureId);
            message.put(strings[4], bytes.toString("US-ASCII"));
            send(message);
        } catch (IOException | JSONException e) {
            Logger.warn(LOG_TAG, "", e);
        }
    }
}
