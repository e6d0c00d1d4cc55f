package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.HttpStub;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void stop() {
        HttpStub.stop();
    }

    public static class Checkout extends ApptimizeTest {
        String ran;

        @Override
        public void baseline() {
            ran = "baseline";
        }

        public void variation1() {
            ran = "variation1";
        }
    }

    @Test
    public void startedSdkRunsTheEnrolledVariantAndItsVariable() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        int port = HttpStub.start(0, Paths.get("stubs/metadata.json"));
        Properties p = new Properties();
        p.setProperty(ApiSettings.URL_KEY, "http://127.0.0.1:" + port + "/");
        Context context = RuntimeEnvironment.getApplication();
        Apptimize.start(context, "app-key", p);
        long end = System.currentTimeMillis() + 10000;
        while (Apptimize.metadataLatch.getCount() > 0 && System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertNotNull(Apptimize.internal);
        assertTrue(Apptimize.metadataLatch.await(10, TimeUnit.SECONDS));
        Checkout test = new Checkout();
        Apptimize.internal.runTestByName("checkout_button", test);
        assertEquals("variation1", test.ran);
        assertEquals("Buy now", Apptimize.internal.getVariableValue(new ApptimizeVar<>("button_label", "string", null, "Buy")));
    }
}
