/*
 * Robolectric tests for core SDK paths: property checks and poll intervals, reading values once
 * metadata arrives, starting the SDK a second time and running a test on it, stored values and the
 * token in persistent storage, and the rollout level for each combination of pause, activity and
 * id.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /**
     * Builds a one-entry Properties to feed the validators and getters.
     */
    private static Properties props(String key, String value) {
        Properties p = new Properties();
        p.setProperty(key, value);
        return p;
    }

    /**
     * Passes only if both the foreground and background interval getters throw SdkException; the
     * fail() inside each try turns a normal return into a failure.
     */
    private static void assertRejected(Properties p) {
        try {
            ApptimizeInternal.getPollInterval(p);
            fail();
        } catch (SdkException expected) {
        }
        try {
            ApptimizeInternal.getBackgroundPollInterval(p);
            fail();
        } catch (SdkException expected) {
        }
    }

    // Every hidden property name is "", so one value stands for the level, the mode and both intervals.
    @Test
    public void propertiesAreCheckedAndIntervalsRaisedTo3000() throws Exception {
        try {
            // An unknown property key must be rejected by validation.
            ApptimizeInternal.validateProperties(props("no_such_key", "1"));
            fail();
        } catch (SdkException expected) {
        }
        // The padded value comes back trimmed from resolveMode, and intervals under 3000 are
        // raised to 3000, while 60000 is kept as it is.
        Properties p = props("", " 100 ");
        ApptimizeInternal.validateProperties(p);
        assertEquals("100", ApptimizeInternal.resolveMode(p));
        assertEquals(Long.valueOf(3000), ApptimizeInternal.getPollInterval(p));
        assertEquals(Long.valueOf(3000), ApptimizeInternal.getBackgroundPollInterval(p));
        assertEquals(Long.valueOf(60000), ApptimizeInternal.getPollInterval(props("", "60000")));
        // With no property set, the interval and the kind come back null rather than a default.
        assertNull(ApptimizeInternal.getPollInterval(new Properties()));
        assertNull(ApptimizeInternal.resolveKind(new Properties()));
        // A value that isn't numeric must be rejected.
        assertRejected(props("", "often"));
    }

    @Test
    public void getValuesWaitsForMetadataAndReadsAllVariables() throws Exception {
        TestSdk.start();
        ApptimizeOptions options = new ApptimizeOptions();
        // A one-minute metadata timeout lets getValues wait for the metadata; the map's text
        // serves as the failure message.
        options.setUpdateMetaDataTimeout(60000L);
        Map<String, Object> values = Apptimize.getValues(options);
        assertTrue(values.toString(), values.containsValue("Buy now"));
    }

    @Test
    public void setupAgainGivesANewSdkWhoseRunsReachARegisteredListener() throws Exception {
        ApptimizeInternal old = TestSdk.start();
        Apptimize.setupAgain();
        ApptimizeInternal sdk = Apptimize.getInternal();
        assertNotSame(old, sdk);
        // Let the new SDK finish processing: its stores write to the first test's preferences.
        AtomicInteger processed = new AtomicInteger();
        // Counts the processing runs of the new SDK.
        sdk.addExperimentsProcessedListener(processed::incrementAndGet);
        // Idles in 1500 ms passes until a pass ends with the count unchanged since its start and a
        // snapshot present; seen starts at -1 so that the first pass always runs.
        for (int seen = -1; seen != processed.get() || sdk.getStore().getCurrentSnapshot() == null; ) {
            seen = processed.get();
            TestSdk.idleUntil(() -> false, 1500);
        }
        AtomicReference<ApptimizeTestInfo> heard = new AtomicReference<>();
        // Registered only after processing has settled.
        Apptimize.addTestRunListener((info, firstRun) -> heard.set(info));
        StartTest.Checkout test = new StartTest.Checkout();
        // Checkout records the variant it ran, and the metadata is expected to put this test in
        // variation1.
        sdk.runTestByName("checkout_button", test);
        assertEquals("variation1", test.ran);
        // Idles up to five seconds for the listener to hear of the run.
        assertTrue(TestSdk.idleUntil(() -> heard.get() != null, 5000));
    }

    @Test
    public void storedValuesAndTokenSurviveUntilReset() throws Exception {
        TestSdk.start();
        Context context = RuntimeEnvironment.getApplication();
        PersistentStore store = PersistentStore.getInstance();
        // getLong's third argument is the default, returned when the key is absent.
        store.putLong(context, "n", 7);
        AppUtils.saveToken(context, "user-7");
        assertEquals(7, store.getLong(context, "n", 0));
        assertEquals("user-7", AppUtils.getStoredToken(context));
        // Saving a null token clears the stored one.
        AppUtils.saveToken(context, null);
        assertNull(AppUtils.getStoredToken(context));
        // After reset the stored long is gone, so the read falls back to the default 0.
        store.reset(context);
        assertEquals(0, store.getLong(context, "n", 0));
    }

    /**
     * Initializes RolloutManager with the id and a fixed pause and active state, then returns the
     * state value it computes.
     */
    private static int rollout(String id, boolean paused, boolean active) {
        RolloutManager.initialize(RuntimeEnvironment.getApplication(), id, new Stateful() {
            public boolean isActive() {
                return active;
            }

            public boolean isPaused() {
                return paused;
            }
        });
        return RolloutManager.getStateValue();
    }

    @Test
    public void rolloutLevelFollowsPauseActivityAndBucket() {
        // The two ids differ only in their lower 64 bits, and the expected levels below show that
        // they fall in different rollout buckets.
        String low = new UUID(0, 0).toString();
        String high = new UUID(0, 0x0FFFFFFFL).toString();
        // An id that isn't a UUID gives DISABLED.
        assertEquals(RolloutLevel.DISABLED.getValue(), rollout("not-a-uuid", false, true));
        assertEquals(RolloutLevel.ENABLED.getValue(), rollout(high, true, true));
        assertEquals(RolloutLevel.DISABLED.getValue(), rollout(low, true, false));
        // Unpaused and active gives FULL for the low id and EXCLUDED for the high one; unpaused
        // and inactive gives LIMITED for the low id and DISABLED for the high one.
        assertEquals(RolloutLevel.FULL.getValue(), rollout(low, false, true));
        assertEquals(RolloutLevel.EXCLUDED.getValue(), rollout(high, false, true));
        assertEquals(RolloutLevel.LIMITED.getValue(), rollout(low, false, false));
        assertEquals(RolloutLevel.DISABLED.getValue(), rollout(high, false, false));
    }
}
