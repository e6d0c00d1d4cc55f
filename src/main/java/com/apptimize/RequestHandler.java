/*
 * Performs one HTTP exchange on a connection that is already open and reports the outcome through
 * a callback. execute writes the optional body, then reads the status. It calls onFailure for any
 * non-2xx code, or onSuccess with the body decoded as UTF-8 and the ETag header. The finally block
 * disconnects the connection on every path, including when an exception is thrown.
 */
package com.apptimize;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/** One request to the server: sends the body, if any, and hands the answer to the callback. */
class RequestHandler {
    static final String LOG_TAG = RequestHandler.class.getSimpleName();

    interface Callback {
        void onSuccess(String body, String etag);

        void onFailure(int code, String message);

        void onError(Exception e);
    }

    final HttpURLConnection connection;
    final byte[] body;
    final Callback callback;

    RequestHandler(HttpURLConnection connection, byte[] body, Callback callback) {
        this.connection = connection;
        this.body = body;
        this.callback = callback;
    }

    /**
     * I/O exceptions thrown here propagate to the caller instead of being passed to onError.
     */
    void execute() throws IOException {
        try {
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            // Integer division groups statuses by their hundreds: 204 gives 2 and counts as
            // success, while 304 gives 3 and goes to onFailure.
            if (code / 100 != 2) {
                callback.onFailure(code, connection.getResponseMessage());
                return;
            }
            callback.onSuccess(new String(CryptoUtil.readAll(connection.getInputStream()), "UTF-8"), connection.getHeaderField("ETag"));
        } finally {
            connection.disconnect();
        }
    }
}
