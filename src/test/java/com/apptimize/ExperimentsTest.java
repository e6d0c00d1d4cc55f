/*
 * Exercises enrollment through three routes: a change of user id, forcing test ids through
 * ExperimentManager, and newer or older metadata handed in through FetchConfigTask. ran runs
 * StartTest.Checkout under the checkout_button test and returns the name of the variant method it
 * called. fetched builds a Condition from JSON and runs a FetchConfigTask directly on the test
 * thread. Each test undoes its listeners, user id, forced ids or groups in a finally block,
 * because every test shares the instance TestSdk.start returns.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExperimentsTest {

    private static String ran(ApptimizeInternal sdk) {
        // test.ran holds the name of whichever variant method runTestByName invoked, or null if
        // none ran.
        StartTest.Checkout test = new StartTest.Checkout();
        sdk.runTestByName("checkout_button", test);
        return test.ran;
    }

    @Test
    public void userIdChangeReEnrollsAndARunIsReportedToListenersAndTestInfo() throws Exception {
        ApptimizeInternal sdk = TestSdk.start();
        // The listeners may be called off the test thread while idleUntil polls the list, so a
        // thread-safe list is used.
        List<String> seen = new CopyOnWriteArrayList<>();
        Apptimize.OnExperimentsProcessedListener processed = () -> seen.add("processed");
        sdk.addExperimentsProcessedListener(processed);
        Apptimize.addEnrollmentListener(new Apptimize.OnTestEnrollmentChangedListener() {
            @Override
            public void onEnrolledInTest(ApptimizeTestInfo info) {
                seen.add("in " + info.getTestName());
            }

            @Override
            public void onUnenrolledInTest(ApptimizeTestInfo info, Apptimize.UnenrollmentReason reason) {
                seen.add("out " + info.getTestName() + " " + reason);
            }
        });
        sdk.addTestRunListener((info, first) -> seen.add("test " + info.getEnrolledVariantName()));
        sdk.addExperimentRunListener((name, variant, first) -> seen.add("run " + name + " " + variant));
        try {
            sdk.setUserIdentifier("alice");
            assertEquals("alice", sdk.getUserKey());
            assertTrue(TestSdk.idleUntil(() -> seen.contains("processed") && seen.contains("in checkout_button"), 5000));
            // Slicing from the unenroll to the re-enroll checks that, for checkout_button, the
            // unenroll with reason CUSTOMER_USER_ID_CHANGED comes directly before the new
            // enrollment.
            assertEquals(Arrays.asList("out checkout_button CUSTOMER_USER_ID_CHANGED", "in checkout_button"),
                    seen.subList(seen.indexOf("out checkout_button CUSTOMER_USER_ID_CHANGED"), seen.indexOf("in checkout_button") + 1));
            seen.clear();
            // Removing the processed listener and clearing seen leaves only the run and test
            // callbacks to be counted below.
            sdk.removeExperimentsProcessedListener(processed);

            assertEquals("variation1", ran(sdk));
            assertTrue(TestSdk.idleUntil(() -> seen.size() >= 2, 5000));
            // The two callbacks are compared as sets because the run and test listeners may report
            // in either order.
            assertEquals(new HashSet<>(Arrays.asList("run checkout_button variation1", "test variation1")), new HashSet<>(seen));
            ApptimizeTestInfo info = sdk.getTestInfos().get("checkout_button");
            assertEquals("variation1", info.getEnrolledVariantName());
            assertTrue(info.userHasParticipated());
            assertFalse(sdk.getTestInfos().containsKey("vip_banner"));
            // The history must hold exactly the ids 101, 102 and 103.
            assertEquals(new HashSet<>(Arrays.asList(101L, 102L, 103L)), sdk.getHistory().keySet());
        } finally {
            sdk.removeExperimentsProcessedListener(processed);
            sdk.addEnrollmentListener(null);
            sdk.addTestRunListener(null);
            sdk.addExperimentRunListener(null);
            // Undoing every listener and the user id keeps this test's state out of the tests that
            // share the SDK.
            sdk.setUserIdentifier(null);
        }
    }

    @Test
    public void forcedVariantsOverrideTargetingUntilUnenrolledOrCleared() throws Exception {
        ApptimizeInternal sdk = TestSdk.start();
        ExperimentManager manager = sdk.getStore();
        try {
            // Forcing 101 and 103 makes checkout_button run baseline and brings in vip_banner,
            // whereas targeting alone gives variation1 and no vip_banner.
            manager.enroll(101L);
            manager.enroll(103L);
            assertTrue(TestSdk.idleUntil(() -> "baseline".equals(ran(sdk))
                    && sdk.getTestInfos().keySet().equals(new HashSet<>(Arrays.asList("checkout_button", "vip_banner"))), 5000));
            // Unenrolling 101 while forcing is in effect removes checkout_button entirely, leaving
            // only vip_banner.
            manager.unenroll(101L);
            assertTrue(TestSdk.idleUntil(() -> sdk.getTestInfos().keySet().equals(Collections.singleton("vip_banner")), 5000));
            // Clearing the forced ids hands enrollment back to targeting, so checkout_button
            // returns with variation1.
            manager.clearEnrollments();
            assertTrue(TestSdk.idleUntil(() -> sdk.getTestInfos().keySet().equals(Collections.singleton("checkout_button")), 5000));
            assertEquals("variation1", ran(sdk));
        } finally {
            manager.clearEnrollments();
        }
    }

    @Test
    public void newerMetadataIsAppliedAndStoredAndOlderIsNot() throws Exception {
        ApptimizeInternal sdk = TestSdk.start();
        // The same metadata file that TestSdk passes to HttpStub, to be edited here.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/metadata.json")), StandardCharsets.UTF_8));
        try {
            // Timestamp 2 must count as newer than the loaded metadata, since the groups are
            // expected to apply: one instant update (instantUpdateId 201) and one winner (winnerId
            // 202).
            json.put("timestamp", 2).put("groups", new JSONArray("[{name: 'color', variantId: 2001, variantName: 'red',"
                    + " instantUpdateId: 201, variants: [{name: 'banner_color', type: 'string', value: 'red'}]},"
                    + " {name: 'old_test', variantId: 2002, variantName: 'big', winnerId: 202,"
                    + " variants: [{name: 'banner_size', type: 'string', value: 'big'}]}]"));
            fetched(sdk, json, "etag-2");
            assertTrue(TestSdk.idleUntil(() -> sdk.getInstantUpdateInfos().size() == 2, 5000));
            ApptimizeInstantUpdateOrWinnerInfo update = sdk.getInstantUpdateInfos().get("color");
            assertEquals(WinnerType.INSTANT_UPDATE, update.type);
            assertEquals(Long.valueOf(201), update.instantUpdateId);
            ApptimizeInstantUpdateOrWinnerInfo winner = sdk.getInstantUpdateInfos().get("old_test");
            assertEquals(WinnerType.WINNER, winner.type);
            assertEquals(Long.valueOf(202), winner.winningExperimentId);
            // The instant update's variable value red replaces the default none.
            assertEquals("red", sdk.getVariableValue(new ApptimizeVar<>("banner_color", "string", null, "none")));
            // The groups leave the checkout_button enrollment as it was.
            assertEquals("variation1", ran(sdk));

            // Timestamp 1 is older than 2, so this empty set of groups must be ignored: the infos
            // stay at two after half a second of idling.
            fetched(sdk, json.put("timestamp", 1).put("groups", new JSONArray()), "etag-1");
            TestSdk.idleUntil(() -> false, 500);
            assertEquals(2, sdk.getInstantUpdateInfos().size());
            // A fresh JsonLoader reads back what was saved, which must still be the timestamp 2
            // payload with its three tests.
            ExperimentState stored = new JsonLoader(new ApiConfig(sdk.getContext(), Apptimize.environment, false), Apptimize.environment, false).getCurrent();
            assertEquals(2, stored.getPayload().getTimestamp());
            assertEquals(3, ((Condition) stored.getPayload()).getAllTests().size());
        } finally {
            // Timestamp 3 with no groups outranks both earlier payloads and clears the instant
            // updates for the next test.
            fetched(sdk, json.put("timestamp", 3).put("groups", new JSONArray()), "etag-3");
            TestSdk.idleUntil(() -> sdk.getInstantUpdateInfos().isEmpty(), 5000);
        }
    }

    private static void fetched(ApptimizeInternal sdk, JSONObject json, String etag) throws Exception {
        // run() is called directly, so the fetch's result is handed to the manager on the test
        // thread rather than from a network fetch.
        new FetchConfigTask(sdk.getStore(), Condition.fromJson(json, Apptimize.environment), "hash", etag, false).run();
    }
}
