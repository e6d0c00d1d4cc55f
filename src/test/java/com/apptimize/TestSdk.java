/*
 * Starts HttpStub and DashboardStub on free ports the first time start runs. Whenever
 * Apptimize.internal is null it then starts the SDK against those ports, and it always waits for
 * the metadata latch to reach zero before returning the instance. idleUntil is the polling loop
 * the tests use to wait for asynchronous work while driving the Robolectric main looper.
 */
package com.apptimize;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import stubs.DashboardStub;
import stubs.HttpStub;

/** Starts the stand-in server and the SDK once, as an app does, for the tests that need a started SDK. */
final class TestSdk {

    /**
     * Stays zero until the first start, so it doubles as the flag that the servers are running.
     */
    static int port;
    static DashboardStub dashboard;

    private TestSdk() {
    }

    /**
     * synchronized so that two callers cannot both see port 0 and start the servers twice.
     */
    static synchronized ApptimizeInternal start() throws IOException, InterruptedException {
        if (port == 0) {
            port = HttpStub.start(0, Paths.get("stubs/metadata.json"));
            dashboard = new DashboardStub(0);
            dashboard.start();
            // Waits for the dashboard to signal that it has started before the SDK is pointed at
            // it.
            dashboard.started.await();
        }
        if (Apptimize.internal == null) {
            Properties p = new Properties();
            p.setProperty(ApiSettings.URL_KEY, "http://127.0.0.1:" + port + "/");
            p.setProperty(ApiSettings.DASHBOARD_URL_KEY, "ws://127.0.0.1:" + dashboard.getPort() + "/");
            Apptimize.start(RuntimeEnvironment.getApplication(), "app-key", p);
        }
        // start returns only once metadata has loaded; an instance already running passes at once
        // if its latch is already at zero.
        assertTrue(idleUntil(() -> Apptimize.metadataLatch.getCount() == 0, 10000));
        return Apptimize.internal;
    }

    /** Runs the main looper until the condition holds or the time is up. */
    static boolean idleUntil(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            // The condition is checked before the deadline, so a condition already true returns
            // true even with ms 0.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller and reports the wait as failed.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }
}
