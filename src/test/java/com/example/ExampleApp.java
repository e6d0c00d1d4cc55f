/*
 * Runs the SDK against the local HTTP server, all in Robolectric. It starts the server on a free
 * port, points the SDK at it through server_url, and waits until the SDK's internal object exists.
 * Metadata is then fetched on a worker thread while the main looper is pumped. After that it runs
 * a named test, reads a variable, logs an event, and sets and reads an attribute.
 */
package com.example;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeInternal;
import com.apptimize.ApptimizeOptions;
import com.apptimize.ApptimizeTest;
import com.apptimize.ApptimizeVar;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.FutureTask;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stubs.HttpStub;

/** The README's example: an app in its own package, against the stand-in server. Run on its own (see README). */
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
        // Port 0 lets the server pick any free port, and the port it returns builds the URL below.
        int port = HttpStub.start(0, Paths.get("stubs/metadata.json"));
        Properties properties = new Properties();
        properties.setProperty("server_url", "http://127.0.0.1:" + port + "/");
        Apptimize.start(RuntimeEnvironment.getApplication(), "example-app", properties);
        // The internal object may not exist yet right after start, so this polls every 20 ms with
        // no time limit.
        while (Apptimize.getInternal() == null) {
            Thread.sleep(20);
        }
        // Waits for the metadata off the main thread, which keeps running meanwhile
        ApptimizeOptions options = new ApptimizeOptions();
        options.setUpdateMetaDataTimeout(5000L);
        FutureTask<Map<String, Object>> values = new FutureTask<>(() -> Apptimize.getValues(options));
        new Thread(values).start();
        while (!values.isDone()) {
            // Idling the main looper lets work posted to it run while getValues waits, up to the
            // 5000 ms timeout set above.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ApptimizeInternal sdk = Apptimize.getInternal();
        sdk.runTestByName("checkout_button", new Checkout());
        System.out.println("button_label = " + sdk.getVariableValue(new ApptimizeVar<>("button_label", "string", null, "Buy")));
        sdk.logEvent("checkout");
        sdk.setAttributes(Collections.<String, Object>singletonMap("plan", "vip"));
        System.out.println("plan = " + sdk.getAttribute("plan"));
        System.out.println("tests = " + sdk.getTestInfos().keySet());
        // Stopping also clears the kept events and GUIDs.
        HttpStub.stop();
    }
}
