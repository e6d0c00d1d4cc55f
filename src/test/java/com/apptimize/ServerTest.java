/*
 * Checks the HTTP layer against the local servers that TestSdk starts. A repeat metadata fetch
 * must get 304 and leave the etag and snapshot alone. A GUID submitted through GuidSubmitter must
 * reach HttpStub. NetworkRequestTask must report connection failures as code 0 and a missing
 * resource as 404. failureCode runs one request synchronously and returns the code its onFailure
 * received, or -1 if onFailure was never called.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import stubs.HttpStub;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    @Test
    public void unchangedMetadataGets304AndChangesNothing() throws Exception {
        ExperimentManager store = TestSdk.start().getStore();
        String etag = store.uploader.apiClient.etag;
        Object snapshot = store.getCurrentSnapshot();
        AtomicInteger code = new AtomicInteger();
        // The subclass records the failure code and then passes on to the normal handling; a 304
        // arrives through onFailure.
        new FetchStarter(new StartFetchTask(store)) {
            @Override
            public void onFailure(int c, String message) {
                code.set(c);
                super.onFailure(c, message);
            }
        }.run();
        assertEquals(304, code.get());
        assertEquals(etag, store.uploader.apiClient.etag);
        // assertSame: the snapshot object itself must not be replaced.
        assertSame(snapshot, store.getCurrentSnapshot());
    }

    @Test
    public void deviceGuidReachesTheServer() throws Exception {
        TestSdk.start();
        new GuidSubmitter(Apptimize.resourceCache).submit("guid-42");
        assertTrue(TestSdk.idleUntil(() -> HttpStub.guids().contains("guid-42"), 5000));
    }

    private static int failureCode(String url) throws Exception {
        AtomicInteger code = new AtomicInteger(-1);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        new NetworkRequestTask(new RequestHandler(connection, null, new RequestHandler.Callback() {
            public void onSuccess(String body, String etag) {
            }

            public void onFailure(int c, String message) {
                code.set(c);
            }

            public void onError(Exception e) {
            }
        })).run();
        return code.get();
    }

    @Test
    public void networkFailuresMapToCodeZero() throws Exception {
        int closedPort;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening on it.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        assertEquals(0, failureCode("http://127.0.0.1:" + closedPort + "/")); // ConnectException
        try (ServerSocket s = new ServerSocket(0)) {
            // Accepts each connection, reads until one byte or end of stream, then closes it, so
            // the request gets no response and ends with a socket error.
            Thread hangUp = new Thread(() -> {
                try {
                    while (true) {
                        try (Socket c = s.accept()) {
                            c.getInputStream().read();
                        }
                    }
                } catch (Exception ignored) {
                }
            });
            hangUp.start();
            assertEquals(0, failureCode("http://127.0.0.1:" + s.getLocalPort() + "/")); // SocketException
        }
        // Starting TestSdk sets TestSdk.port to the HttpStub port that answers the missing
        // resource with 404.
        TestSdk.start();
        assertEquals(404, failureCode("http://127.0.0.1:" + TestSdk.port + "/resources/none"));
    }
}
