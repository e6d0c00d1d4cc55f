/*
 * Downloads server files into a cache directory and reuses them through conditional requests. load
 * looks for the reader's local file and a sibling .etag file. When both exist, the saved ETag is
 * sent as If-None-Match. A 200 overwrites the file and the saved ETag, a 304 keeps the local copy,
 * and any other status throws. In both success cases the local file is then read through the
 * reader.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Keeps files from the server in local files, asking with the ETag last
 * seen so that an unchanged file is read from the device.
 */
class ResourceCache {
    static final String LOG_TAG = ResourceCache.class.getSimpleName();

    final File directory;
    final ApiSettings settings;

    ResourceCache(Context context, ApiSettings settings) {
        this.directory = new File(context.getCacheDir(), "resources");
        this.settings = settings;
    }

    /** Opens a connection to a URL, absolute or relative to the server's. */
    HttpURLConnection open(String url) throws IOException {
        // settings.url("") is the base URL, so an absolute url replaces it and a relative one such
        // as img/a.png is resolved against it.
        return (HttpURLConnection) new URL(settings.url(""), url).openConnection();
    }

    <T> T load(ResourceReader<T> reader) throws IOException {
        File file = new File(directory, reader.localPath);
        File etagFile = new File(directory, reader.localPath + ".etag");
        HttpURLConnection connection = open(reader.remoteUrl);
        try {
            // Both files must exist; a file without a saved ETag is fetched unconditionally, so a
            // full copy comes back.
            if (file.exists() && etagFile.exists()) {
                reader.etag = new String(Files.readAllBytes(etagFile.toPath()), "UTF-8");
                connection.setRequestProperty("If-None-Match", reader.etag);
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                // mkdirs runs before the copy because the cache directory may not exist yet on the
                // first download.
                directory.mkdirs();
                try (InputStream in = connection.getInputStream()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                // The ETag from this response replaces any value read earlier, so the reader ends
                // up with the tag of the copy now on disk.
                reader.etag = connection.getHeaderField("ETag");
                if (reader.etag != null) {
                    Files.write(etagFile.toPath(), reader.etag.getBytes("UTF-8"));
                }
            } else if (code != HttpURLConnection.HTTP_NOT_MODIFIED) {
                throw new IOException(code + " " + connection.getURL());
            }
        } finally {
            connection.disconnect();
        }
        try (InputStream in = new FileInputStream(file)) {
            return reader.read(in);
        }
    }
}
