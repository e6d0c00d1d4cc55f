/*
 * Tests visual changes from metadata on real activities. Text is replaced on a TextView or Button
 * and kept when the app sets it back, then updated when newer metadata arrives; an image is
 * downloaded and set; the app-state tracker follows background and foreground. Screen and Deal are
 * small activities built in code. open sets one up and keeps its controller, which close tears
 * down after each test. track hooks the SDK's lifecycle callbacks into this test's Application.
 * sample reads the metadata file, and hand feeds an edited copy in with a higher timestamp. Tests
 * that hand in edited metadata hand the original back in a finally block.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.Button;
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

    public static class Deal extends Activity {
        TextView finePrint;
        Button pay;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            LinearLayout layout = new LinearLayout(this);
            finePrint = new TextView(this);
            finePrint.setText("Fine print");
            pay = new Button(this);
            pay.setText("Pay");
            layout.addView(finePrint);
            layout.addView(pay);
            setContentView(layout);
        }
    }

    /**
     * Holds only the most recently opened activity's controller, so a test that opens two must
     * destroy the earlier one itself.
     */
    private ActivityController<? extends Activity> controller;

    /** Opens the screen as the app's only resumed activity. */
    private Screen open() {
        return open(Screen.class);
    }

    private <A extends Activity> A open(Class<A> activity) {
        // Robolectric's setup drives the activity through create, start, post-create, resume and
        // visible.
        ActivityController<A> opened = Robolectric.buildActivity(activity).setup();
        controller = opened;
        return opened.get();
    }

    @After
    public void close() {
        // Runs after every test, so every test must have opened an activity or controller would be
        // null.
        controller.pause().stop().destroy();
    }

    @Test
    public void activityStartedAfterMetadataShowsTheChangedText() throws Exception {
        track(TestSdk.start());
        Screen screen = open();
        // The label starts as Buy, and the metadata's text change must turn it into Buy now.
        assertTrue(TestSdk.idleUntil(() -> "Buy now".contentEquals(screen.label.getText()), 5000));
    }

    @Test
    public void changedTextIsKeptWhenTheAppSetsItAgain() throws Exception {
        track(TestSdk.start());
        Screen screen = open();
        assertTrue(TestSdk.idleUntil(() -> "Buy now".contentEquals(screen.label.getText()), 5000));
        // The app setting its own text back must be overridden again.
        screen.label.setText("Buy");
        assertTrue(TestSdk.idleUntil(() -> "Buy now".contentEquals(screen.label.getText()), 5000));
    }

    @Test
    public void newerMetadataChangesTheTextWhenTheScreenResumes() throws Exception {
        ApptimizeInternal sdk = TestSdk.start();
        track(sdk);
        Screen screen = open();
        assertTrue(TestSdk.idleUntil(() -> "Buy now".contentEquals(screen.label.getText()), 5000));
        JSONObject meta = sample();
        // The first step in the first branch's info list, the one that sets the label's text.
        JSONObject step = meta.getJSONArray("branches").getJSONObject(0).getJSONObject("info").getJSONArray("").getJSONObject(0);
        ExperimentManager manager = sdk.getStore();
        step.put("value", "Buy today");
        try {
            hand(manager, meta);
            // Pausing and resuming the screen is what must bring the new text onto it.
            controller.pause().resume();
            assertTrue(TestSdk.idleUntil(() -> "Buy today".contentEquals(screen.label.getText()), 5000));
        } finally {
            // Restoring the value and handing it in again leaves Buy now for later tests, under a
            // still higher timestamp.
            step.put("value", "Buy now");
            hand(manager, meta);
        }
    }

    @Test
    public void imageChangeIsDownloadedFromTheServerAndSetOnTheImageView() throws Exception {
        ApptimizeInternal sdk = TestSdk.start();
        track(sdk);
        // The sample metadata with an image step on the enrolled variant, handed over as a fetch hands it
        JSONObject meta = sample();
        // Adds a property step that sets image to a bitmap from HttpStub's resources, aimed at any
        // ImageView by class.
        meta.getJSONArray("branches").getJSONObject(0).getJSONObject("info").getJSONArray("").put(new JSONObject()
                .put("id", 102).put("type", "property").put("key", "image")
                .put("value", new JSONObject().put("type", "bitmap")
                        .put("uri", "http://127.0.0.1:" + TestSdk.port + "/resources/red.png"))
                .put("path", new JSONArray().put(new JSONObject().put("class", "android.widget.ImageView"))));
        ExperimentManager manager = sdk.getStore();
        hand(manager, meta);
        // A start from the stored metadata downloads its images
        manager.refresh(Collections.emptyMap(), Collections.emptyMap());
        Screen screen = open();
        // Waits for a BitmapDrawable whose bitmap is 2 pixels wide.
        assertTrue(TestSdk.idleUntil(() -> screen.image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) screen.image.getDrawable()).getBitmap().getWidth() == 2, 5000));
    }

    @Test
    public void buttonBesideATextViewShowsTheEnrolledVariantsTextOnEachScreen() throws Exception {
        ApptimizeInternal sdk = TestSdk.start();
        track(sdk);
        JSONObject meta = sample();
        JSONArray sample = meta.getJSONArray("branches");
        // The sample branches are saved and replaced by an empty array so that only banner_color's
        // branches exist; finally puts them back.
        meta.put("branches", new JSONArray());
        // The two variants split the range from 0 to 1000: red takes 0 to 500 and blue 500 to
        // 1000, each with its own button text.
        String[][] variants = {{"red", "Red deal", "0", "500"}, {"blue", "Blue deal", "500", "1000"}};
        for (int i = 0; i < 2; i++) {
            String[] v = variants[i];
            // Test ids 201 and 202 and variant ids 2001 and 2002 follow from the loop index.
            meta.getJSONArray("tests").put(new JSONObject().put("testId", 201 + i).put("testName", "banner_color")
                    .put("variantId", 2001 + i).put("variantName", v[0]).put("variantLabel", v[0]).put("cycle", 1).put("phase", 1)
                    .put("ranges", new JSONArray("[[" + v[2] + "," + v[3] + "]]"))
                    .put("values", new JSONArray().put(new JSONObject().put("name", "banner_color").put("variantName", v[0]))));
            meta.getJSONArray("branches").put(new JSONObject().put("experimentName", "banner_color").put("variantName", v[0])
                    .put("rules", new JSONArray()).put("targetingRules", new JSONArray())
                    .put("info", new JSONObject().put("", new JSONArray().put(new JSONObject().put("id", 201 + i)
                            .put("type", "property").put("key", "text").put("value", v[1])
                            .put("path", new JSONArray().put(new JSONObject().put("class", "android.widget.Button")))))));
        }
        ExperimentManager manager = sdk.getStore();
        hand(manager, meta);
        try {
            // Which half the user falls in is not fixed here, so the expected text follows the
            // enrolled variant's name.
            String text = "red".equals(sdk.getTestInfos().get("banner_color").getEnrolledVariantName()) ? "Red deal" : "Blue deal";
            Deal deal = open(Deal.class);
            assertTrue(TestSdk.idleUntil(() -> text.contentEquals(deal.pay.getText()), 5000));
            // The TextView in the same layout keeps its text, since the step's path names only the
            // Button class.
            assertEquals("Fine print", deal.finePrint.getText().toString());
            deal.pay.setText("Pay");
            assertTrue(TestSdk.idleUntil(() -> text.contentEquals(deal.pay.getText()), 5000));
            ActivityController<? extends Activity> firstDeal = controller;
            // A second Deal opened while the first is still alive must get the change as well; the
            // first is torn down by hand because close handles only the latest.
            Deal second = open(Deal.class);
            assertTrue(TestSdk.idleUntil(() -> text.contentEquals(second.pay.getText()), 5000));
            firstDeal.pause().stop().destroy();
        } finally {
            hand(manager, meta.put("branches", sample));
        }
    }

    /** The stand-in server's metadata, to be edited and handed over. */
    private static JSONObject sample() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/metadata.json")), "UTF-8"));
    }

    /** Hands metadata with a newer timestamp to the manager as a fetch does, and waits until it is applied. */
    private static void hand(ExperimentManager manager, JSONObject meta) throws Exception {
        // One more than the loaded timestamp, so the payload counts as newer; the same number is
        // reused, in quotes, as the etag.
        long timestamp = manager.getCurrentState().getPayload().getTimestamp() + 1;
        meta.put("timestamp", timestamp);
        new FetchConfigTask(manager, Condition.fromJson(meta, Apptimize.environment), "deal", "\"" + timestamp + "\"", false).run();
        // The metadata counts as applied once the manager's current payload carries the new
        // timestamp.
        assertTrue(TestSdk.idleUntil(() -> manager.getCurrentState().getPayload().getTimestamp() == timestamp, 5000));
    }

    @Test
    public void backgroundAndBackIsSeenByTheAppStateTracker() throws Exception {
        ActivityTracker3 appState = track(TestSdk.start());
        open();
        assertFalse(appState.isInBackground());
        controller.pause().stop();
        // Stopping the only activity must put the app in the background within the wait.
        assertTrue(TestSdk.idleUntil(appState::isInBackground, 5000));
        controller.start().resume();
        assertFalse(appState.isInBackground());
        // A resume within the pending window is no trip to the background
        controller.pause();
        controller.resume();
        // Sleeping 900 ms outlasts the pending window, and the quick resume must have kept the
        // tracker out of the background.
        Thread.sleep(900);
        assertFalse(appState.isInBackground());
    }

    /**
     * Robolectric gives each test a new Application: hands this test's activity calls to the callbacks that the
     * running SDK registered last with the one it started with, and answers its ActivityTracker3.
     */
    private static ActivityTracker3 track(ApptimizeInternal sdk) throws Exception {
        // Reflection reads Application's private list of lifecycle callbacks.
        Field field = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        field.setAccessible(true);
        ActivityCallbackDispatcher last = null;
        // Iterates over a copy made by toArray; the last ActivityCallbackDispatcher in the list
        // wins, the one registered most recently.
        for (Object callbacks : ((List<?>) field.get(sdk.getContext())).toArray()) {
            if (callbacks instanceof ActivityCallbackDispatcher) {
                last = (ActivityCallbackDispatcher) callbacks;
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        // Registering only when the Applications differ avoids adding the dispatcher twice to the
        // one the SDK was started with.
        if (app != sdk.getContext()) {
            app.registerActivityLifecycleCallbacks(last);
        }
        // The tracker is reached through the dispatcher's owner: the first
        // TrackerActivityCallbacks among its listeners.
        for (ActivityLifecycleListener l : last.owner.listeners) {
            if (l instanceof TrackerActivityCallbacks) {
                return ((TrackerActivityCallbacks) l).tracker;
            }
        }
        throw new AssertionError("no ActivityTracker3 registered");
    }
}
