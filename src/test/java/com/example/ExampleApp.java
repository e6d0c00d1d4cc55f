package com.apptimize;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stubs.HttpStub;

/** The README's example: only the app's part, against the stand-in server. Run on its own (see README). */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    public static class Checkout extends ApptimizeTest {
        @Override
        public void baseline() {
            System.out.println("checkout_button ran: baseline");
        }

        public void variation1() {
            System.out.println("checkout_button ran: variation1");
        }
    }

    @Test
    public void run() throws Exception {
        int port = HttpStub.start(0, Paths.get("stubs/metadata.json"));
        Properties properties = new Properties();
        properties.setProperty(ApiSettings.URL_KEY, "http://127.0.0.1:" + port + "/");
        Apptimize.start(RuntimeEnvironment.getApplication(), "example-app", properties);
        while (!Apptimize.metadataLatch.await(20, TimeUnit.MILLISECONDS)) {
            ShadowLooper.idleMainLooper();
        }
        ApptimizeInternal sdk = Apptimize.internal;
        sdk.runTestByName("checkout_button", new Checkout());
        System.out.println("button_label = " + sdk.getVariableValue(new ApptimizeVar<>("button_label", "string", null, "Buy")));
        sdk.logEvent("checkout");
        sdk.setAttributes(Collections.<String, Object>singletonMap("plan", "vip"));
        System.out.println("plan = " + sdk.getAttribute("plan"));
        System.out.println("tests = " + sdk.getTestInfos().keySet());
        HttpStub.stop();
    }
}
