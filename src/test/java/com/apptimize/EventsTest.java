package com.apptimize;

import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import stubs.HttpStub;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Test
    public void loggedEventsAndMetricReachTheServer() throws Exception {
        ShadowLog.stream = System.out;
        ApptimizeInternal sdk = TestSdk.start();
        sdk.logEvent("added_to_cart");
        sdk.logMetric("revenue", 12.5);
        boolean ok = TestSdk.idleUntil(() -> String.join("", HttpStub.events()).contains("revenue"), 10000);
        System.out.println("EVENTS: " + HttpStub.events());
        assertTrue(ok);
    }
}
