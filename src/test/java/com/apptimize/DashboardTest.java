/*
 * Robolectric tests of the live dashboard connection: the SDK's first messages on connect, logged
 * events streamed to the dashboard, a screenshot sent back on request, reconnection after a
 * message that can't be parsed, and the bounded queue that holds messages. The tests share helpers
 * that bring an activity to the foreground and poll the list of received messages.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The live dashboard through the stand-in (TestSdk.dashboard). Every key the SDK writes is blank, so a message reads {"": value}. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Minimal activity whose only view is a TextView, so there is something on screen.
     */
    public static class Screen extends Activity {
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            TextView text = new TextView(this);
            text.setText("Hi");
            setContentView(text);
        }
    }

    @Test
    public void sdkConnectsWithHelloAndVariablesThenStreamsLoggedEvents() throws Exception {
        ApptimizeInternal sdk = TestSdk.start();
        ActivityController<Screen> screen = foreground(sdk);
        // On connect, the first message carries an object and the second an array.
        assertTrue(value(message(0)) instanceof JSONObject);
        assertTrue(value(message(1)) instanceof JSONArray);
        // Only messages after this count can satisfy the wait below.
        int seen = TestSdk.dashboard.received.size();
        sdk.logEventWithProperties("dashboard_check", EventType.CUSTOM, Collections.singletonMap("dashboard_check", 7));
        // Waits for a message carrying exactly the event's property map.
        await(seen, m -> m.equals("{\"\":{\"\":{\"dashboard_check\":7}}}"));
        screen.pause().stop().destroy();
    }

    @Test
    public void dashboardMessageBringsAScreenshotOfTheCurrentActivity() throws Exception {
        ActivityController<Screen> screen = foreground(TestSdk.start());
        int seen = TestSdk.dashboard.received.size();
        // An empty JSON object from the dashboard is enough to get a screenshot back.
        TestSdk.dashboard.send("{}");
        await(seen, m -> value(m) instanceof JSONObject && value(m).toString().startsWith("{\"\":\"iVBORw0KGgo"));
        screen.pause().stop().destroy();
    }

    @Test
    public void unreadableMessageDropsTheSocketAndItReconnects() throws Exception {
        ApptimizeInternal sdk = TestSdk.start();
        ActivityController<Screen> screen = foreground(sdk);
        TestSdk.dashboard.send("not json");
        // The parse failure must first show up as a disconnected dispatcher.
        assertTrue(TestSdk.idleUntil(() -> !sdk.getDispatcher().isConnected(), 5000));
        // A new array-valued message after that point, like message 1 on the first connect, shows
        // that the SDK reconnected.
        await(TestSdk.dashboard.received.size(), m -> value(m) instanceof JSONArray);
        screen.pause().stop().destroy();
    }

    @Test
    public void heldMessagesKeepTheTenNewestOldestFirst() {
        // With capacity 10, adding the eleven items 0 to 10 drops the oldest one, 0.
        BoundedQueue<Integer> held = new BoundedQueue<>(10);
        for (int i = 0; i <= 10; i++) {
            held.add(i);
        }
        // takeAll returns the items oldest first and empties the queue, so a second call gives an
        // empty list.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), held.takeAll());
        assertTrue(held.takeAll().isEmpty());
    }

    /**
     * Robolectric gives each test a new Application while the SDK keeps the one it started with: hand this one's
     * activity calls to the SDK's too, then put an activity on screen and wait for the socket.
     */
    private static ActivityController<Screen> foreground(ApptimizeInternal sdk) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Application started = (Application) sdk.getContext();
        if (app != started) {
            // mActivityLifecycleCallbacks is Application's private list, read by reflection to
            // copy the SDK's callbacks across.
            Field field = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
            field.setAccessible(true);
            for (Object callbacks : (List<?>) field.get(started)) {
                app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) callbacks);
            }
        }
        // setup drives the activity through create, start and resume, and the test then waits up
        // to ten seconds for the dispatcher to connect.
        ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class).setup();
        assertTrue(TestSdk.idleUntil(sdk.getDispatcher()::isConnected, 10000));
        return screen;
    }

    /** Waits for a message received after the first `seen` that matches, and gives its index. */
    private static int await(int seen, Predicate<String> match) {
        // A one-slot array, because the lambda can only capture effectively final locals.
        int[] found = {-1};
        assertTrue(TestSdk.idleUntil(() -> {
            // Scans a copy of the list, so messages arriving during the scan don't change it.
            List<String> all = new ArrayList<>(TestSdk.dashboard.received);
            for (int i = seen; i < all.size(); i++) {
                if (match.test(all.get(i))) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 10000));
        // assertTrue fails first when nothing matched, so any returned value is a real index.
        return found[0];
    }

    private static String message(int index) {
        // Waits until the message at this index exists before reading it.
        assertTrue(TestSdk.idleUntil(() -> TestSdk.dashboard.received.size() > index, 5000));
        return new ArrayList<>(TestSdk.dashboard.received).get(index);
    }

    private static Object value(String message) {
        try {
            // opt gives null when the key is absent.
            return new JSONObject(message).opt("");
        } catch (org.json.JSONException e) {
            // Wrapping the checked exception lets value be called inside predicates, and the text
            // that can't be parsed becomes the failure message.
            throw new AssertionError(message, e);
        }
    }
}
