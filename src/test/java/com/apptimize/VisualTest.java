package com.apptimize;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VisualTest {

    public static class Screen extends Activity {
        TextView label;
        ImageView image;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            LinearLayout layout = new LinearLayout(this);
            label = new TextView(this);
            label.setText("Buy");
            image = new ImageView(this);
            layout.addView(label);
            layout.addView(image);
            setContentView(layout);
        }
    }

    private ActivityController<Screen> controller;

    /** Opens the screen as the app's only resumed activity. */
    private Screen open() {
        controller = Robolectric.buildActivity(Screen.class).setup();
        return controller.get();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void activityStartedAfterMetadataShowsTheChangedText() throws Exception {
        track(TestSdk.start());
        Screen screen = open();
        assertTrue(TestSdk.idleUntil(() -> "Buy now".contentEquals(screen.label.getText()), 5000));
    }

    @Test
    public void changedTextIsKeptWhenTheAppSetsItAgain() throws Exception {
        track(TestSdk.start());
        Screen screen = open();
        assertTrue(TestSdk.idleUntil(() -> "Buy now".contentEquals(screen.label.getText()), 5000));
        screen.label.setText("Buy");
        assertTrue(TestSdk.idleUntil(() -> "Buy now".contentEquals(screen.label.getText()), 5000));
    }

    @Test
    public void imageChangeIsDownloadedFromTheServerAndSetOnTheImageView() throws Exception {
        ApptimizeInternal sdk = TestSdk.start();
        track(sdk);
        // The sample metadata with an image step on the enrolled variant, handed over as a fetch hands it
        JSONObject meta = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/metadata.json")), "UTF-8"));
        meta.put("timestamp", 2);
        meta.getJSONArray("branches").getJSONObject(0).getJSONObject("info").getJSONArray("").put(new JSONObject()
                .put("id", 102).put("type", "property").put("key", "image")
                .put("value", new JSONObject().put("type", "bitmap")
                        .put("uri", "http://127.0.0.1:" + TestSdk.port + "/resources/red.png"))
                .put("path", new JSONArray().put(new JSONObject().put("class", "android.widget.ImageView"))));
        ExperimentManager manager = sdk.getStore();
        new FetchConfigTask(manager, Condition.fromJson(meta, Apptimize.environment), "visual", "\"v\"", false).run();
        assertTrue(TestSdk.idleUntil(() -> manager.getCurrentState().getPayload().getTimestamp() == 2, 5000));
        // A start from the stored metadata downloads its images
        manager.refresh(Collections.emptyMap(), Collections.emptyMap());
        Screen screen = open();
        assertTrue(TestSdk.idleUntil(() -> screen.image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) screen.image.getDrawable()).getBitmap().getWidth() == 2, 5000));
    }

    @Test
    public void backgroundAndBackIsSeenByTheAppStateTracker() throws Exception {
        ActivityTracker3 appState = track(TestSdk.start());
        open();
        assertFalse(appState.isInBackground());
        controller.pause().stop();
        assertTrue(TestSdk.idleUntil(appState::isInBackground, 5000));
        controller.start().resume();
        assertFalse(appState.isInBackground());
        // A resume within the pending window is no trip to the background
        controller.pause();
        controller.resume();
        Thread.sleep(900);
        assertFalse(appState.isInBackground());
    }

    /**
     * Robolectric gives each test a new Application: hands this test's activity calls to the callbacks that the
     * running SDK registered last with the one it started with, and answers its ActivityTracker3.
     */
    private static ActivityTracker3 track(ApptimizeInternal sdk) throws Exception {
        Field field = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        field.setAccessible(true);
        ActivityCallbackDispatcher last = null;
        for (Object callbacks : ((List<?>) field.get(sdk.getContext())).toArray()) {
            if (callbacks instanceof ActivityCallbackDispatcher) {
                last = (ActivityCallbackDispatcher) callbacks;
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        if (app != sdk.getContext()) {
            app.registerActivityLifecycleCallbacks(last);
        }
        for (ActivityLifecycleListener l : last.owner.listeners) {
            if (l instanceof TrackerActivityCallbacks) {
                return ((TrackerActivityCallbacks) l).tracker;
            }
        }
        throw new AssertionError("no ActivityTracker3 registered");
    }
}
