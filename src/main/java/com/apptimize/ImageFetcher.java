/*
 * Loads an image's bytes for a URI and decodes them with the ResponseParser. The bytes come from a
 * cache directory when a file named after the URI exists, and otherwise over HTTP through the
 * shared ResourceCache. fetch runs this on the executor and hands a decoded bitmap to the
 * FetcherCallback. An IOException goes to onFailed, and no bitmap is delivered for it. Downloaded
 * bytes go to the DownloadTracker rather than onto disk here. put writes cache files, and retain
 * prunes the directory down to a given set of URIs.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

/** Downloads the images of visual changes over HTTP and keeps them in a disk cache. */
class ImageFetcher {
    private final FetcherCallback callback;
    private final ExecutorService executor;
    private final ResponseParser parser;
    private final DownloadTracker tracker;
    private final File cacheDir;

    ImageFetcher(FetcherCallback callback, Context context, ExecutorService executor, ResponseParser parser, DownloadTracker tracker) {
        this.callback = callback;
        this.executor = executor;
        this.parser = parser;
        this.tracker = tracker;
        this.cacheDir = getCacheDir(context);
    }

    static File getCacheDir(Context context) {
        return new File(context.getCacheDir(), ImageFetcher.class.getSimpleName());
    }

    private File fileFor(URI uri) {
        // The file name is a name-based (type 3, MD5) UUID of the URI's UTF-8 text, so one URI
        // always maps to the same file and retain can recompute names.
        return new File(cacheDir, UUID.nameUUIDFromBytes(uri.toString().getBytes(StandardCharsets.UTF_8)).toString());
    }

    void fetch(final URI uri, final int requestId) {
        executor.execute(() -> {
            Bitmap bitmap = getBitmap(uri);
            // A null result was either already reported through onFailed or came from the parser;
            // in both cases no onFetched is sent.
            if (bitmap != null) {
                callback.onFetched(uri, bitmap, requestId);
            }
        });
    }

    /** The image from the disk cache, else from the network; null when neither has it. */
    Bitmap getBitmap(URI uri) {
        try {
            byte[] body;
            if (isCached(uri)) {
                body = Files.readAllBytes(fileFor(uri).toPath());
            } else {
                body = download(uri);
                // The tracker receives the raw bytes before parsing, so a body that later fails to
                // decode has still been passed on.
                tracker.store(uri, body);
            }
            return parser.parse(body);
        } catch (IOException e) {
            callback.onFailed(uri, e);
            return null;
        }
    }

    /** Relative URIs name files of the metadata server. */
    private static byte[] download(URI uri) throws IOException {
        HttpURLConnection connection = Apptimize.resourceCache.open(uri.toString());
        try {
            // Any status other than 200 becomes an IOException, which getBitmap reports through
            // onFailed.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(connection.getResponseCode() + " " + uri);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks and stops when read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toByteArray();
        } finally {
            // Runs even when the status check throws, so the connection is released on every path.
            connection.disconnect();
        }
    }

    boolean isCached(URI uri) {
        return fileFor(uri).isFile();
    }

    void put(URI uri, byte[] body) {
        // Creates the cache directory on first write. Its result is ignored, so a failure shows up
        // as the FileOutputStream's IOException.
        cacheDir.mkdirs();
        try (OutputStream out = new FileOutputStream(fileFor(uri))) {
            out.write(body);
        } catch (IOException e) {
            callback.onFailed(uri, e);
        }
    }

    /** Deletes the cached images of every URI but the given ones. */
    void retain(Set<URI> uris) {
        // With an empty set, every cached file is deleted.
        Set<String> kept = new HashSet<>();
        for (URI uri : uris) {
            kept.add(fileFor(uri).getName());
        }
        // listFiles returns null when the directory is missing or unreadable, and nothing is
        // deleted then.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!kept.contains(file.getName())) {
                    file.delete();
                }
            }
        }
    }
}
