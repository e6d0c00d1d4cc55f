package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    @Test
    public void explore() throws Exception {
        ShadowLog.stream = System.out;
        ApptimizeInternal sdk = TestSdk.start();
        String m;
        while ((m = TestSdk.dashboard.received.poll(2, TimeUnit.SECONDS)) != null) System.out.println("GOT " + m);
        Map<String, Object> props = new HashMap<>();
        props.put("k", 42);
        sdk.logEventWithProperties("clicked", EventType.CUSTOM, props);
        sdk.logEvent("plain");
        while ((m = TestSdk.dashboard.received.poll(2, TimeUnit.SECONDS)) != null) System.out.println("GOT " + m);
    }
}
