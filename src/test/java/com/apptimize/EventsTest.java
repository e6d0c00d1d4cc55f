/*
 * Checks, under Robolectric, that events and metrics logged through the SDK show up in the uploads
 * HttpStub records. It also checks that attributes survive a shutdown and restart, that
 * AttributeStore reads survive a writer changing the store, and that activity pause, resume and
 * stop lead to sessionStart and heartbeat uploads. Each test takes the upload count before it acts
 * and passes that index to uploaded, so bodies from earlier tests are skipped. restart stops the
 * SDK and starts it again, then waits for a snapshot with enrolled variants. All tests share the
 * one SDK and server that TestSdk starts.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import java.util.Collections;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import stubs.HttpStub;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /** The first event named so that the stand-in received in an upload after the first {@code from}. */
    private static JSONObject uploaded(int from, String name) throws JSONException {
        // A one-slot array lets the lambda hand the matching event out, since a local it captures
        // must be effectively final.
        JSONObject[] found = new JSONObject[1];
        TestSdk.idleUntil(() -> {
            List<String> bodies = HttpStub.events();
            // Math.min keeps subList valid when from exceeds the current count: from 5 with 3
            // bodies gives an empty view instead of an IndexOutOfBoundsException.
            for (String body : bodies.subList(Math.min(from, bodies.size()), bodies.size())) {
                try {
                    JSONArray events = new JSONObject(body).getJSONArray("events");
                    for (int i = 0; i < events.length(); i++) {
                        if (name.equals(events.getJSONObject(i).optString("name"))) {
                            found[0] = events.getJSONObject(i);
                            return true;
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON object with an events array fails the test at
                    // once, with the body as the message.
                    throw new AssertionError(body, e);
                }
            }
            return false;
        }, 10000);
        // The result of idleUntil is ignored, so a timeout surfaces here as a null event, reported
        // with the event name as the message.
        assertNotNull(name, found[0]);
        return found[0];
    }

    /** Stops the running SDK once its posted work (saves) has run and starts it again on this test's Context. */
    private static ApptimizeInternal restart() throws Exception {
        // The first start makes sure there is a running SDK to shut down, even when this test runs
        // first.
        TestSdk.start();
        Apptimize.environment.getDispatchQueue().sync();
        Apptimize.shutdown();
        // Clearing internal makes the next TestSdk.start take its Apptimize.start branch instead
        // of returning the old instance.
        Apptimize.internal = null;
        TestSdk.start();
        // Waits for the new instance to have a snapshot with at least one enrolled variant, so the
        // caller sees enrollment already decided.
        assertTrue(TestSdk.idleUntil(() -> Apptimize.internal != null
                && Apptimize.internal.getStore().getCurrentSnapshot() != null
                && !Apptimize.internal.getStore().getCurrentSnapshot().getEnrolledVariants().isEmpty(), 10000));
        return Apptimize.internal;
    }

    @Test
    public void loggedEventsAndMetricsReachTheServerAndLeaveTheStore() throws Exception {
        ApptimizeInternal sdk = TestSdk.start();
        // Counting the uploads first lets each uploaded call below ignore bodies sent before this
        // test.
        int from = HttpStub.events().size();
        sdk.logEvent("added_to_cart");
        sdk.logMetric("revenue", 12.5);
        sdk.logMetricValue("basket_size", 3);
        sdk.logEventWithProperties("shared", EventType.CUSTOM, Collections.singletonMap("via", (Object) "mail"));
        // Each lookup polls on its own, so the four events may arrive in one upload or spread over
        // several.
        assertEquals("custom", uploaded(from, "added_to_cart").getString("source"));
        assertTrue(uploaded(from, "revenue").getJSONObject("attributes").toString().contains("12.5"));
        assertTrue(uploaded(from, "basket_size").getJSONObject("attributes").toString().contains("3"));
        assertEquals("mail", uploaded(from, "shared").getJSONObject("attributes").getString("via"));
        EventQueue queue = sdk.getStore().eventRecorder;
        // The events must also leave the recorder's queue, which has to drain to zero pending
        // events.
        assertTrue(TestSdk.idleUntil(() -> queue.countPendingEvents() == 0, 10000));
    }

    @Test
    public void attributesAreReadBackAfterARestart() throws Exception {
        ApptimizeInternal sdk = restart();
        sdk.setAttributes(Collections.singletonMap("plan", (Object) "gold"));
        sdk.setScopedAttributes(Scope.USER_DATA, Collections.singletonMap("tier", (Object) 2));
        sdk.setAttribute(Scope.USER_STATE, "step", 4);
        // USER_STATE is reset right after step is set, so after the restart that scope must be an
        // empty map while the other two scopes keep their values.
        sdk.resetScope(Scope.USER_STATE);
        sdk = restart();
        assertEquals("gold", sdk.getAttribute("plan"));
        assertEquals(2, sdk.getScopedAttribute(Scope.USER_DATA, "tier"));
        assertEquals(Collections.emptyMap(), sdk.getScopeValues(Scope.USER_STATE));
    }

    @Test
    public void attributesAreReadWhileAnotherThreadChangesThem() throws Exception {
        AttributeStore store = new AttributeStore();
        Thread writer = new Thread(() -> {
            for (int i = 0; i < 20000; i++) {
                // Keys cycle through 50 names (i % 50), and the scope is cleared at i = 0, 100,
                // 200 and so on, so the map keeps shrinking and growing under the reader.
                store.setAll(Scope.ATTRIBUTES, Collections.singletonMap("k" + i % 50, (Object) i));
                if (i % 100 == 0) {
                    store.clearScope(Scope.ATTRIBUTES);
                }
            }
        });
        writer.start();
        // The reader spins for as long as the writer thread is alive; an exception from a read
        // fails the test.
        while (writer.isAlive()) {
            store.getUnqualifiedAttributes(Scope.ATTRIBUTES);
        }
    }

    @Test
    public void foregroundAndBackgroundSendTheSessionRequests() throws Exception {
        ApptimizeInternal sdk = restart();
        int from = HttpStub.events().size();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // A pause followed at once by a resume is the brief trip that must not count as going to
        // the background.
        activity.pause().resume();
        // A condition that is never true just runs the main looper for 800 ms.
        TestSdk.idleUntil(() -> false, 800);
        sdk.logEvent("paused_briefly");
        uploaded(from, "paused_briefly");
        uploaded(from, "sessionStart");
        // No body uploaded since from may contain a heartbeat after the brief pause.
        assertTrue(String.join("", HttpStub.events().subList(from, HttpStub.events().size()))
                .indexOf("\"heartbeat\"") < 0);
        // Pausing and stopping the only activity sends the app to the background, and a heartbeat
        // must then appear among the uploads that follow.
        activity.pause().stop();
        TestSdk.idleUntil(() -> false, 800);
        sdk.logEvent("after_background");
        uploaded(from, "heartbeat");
    }
}
