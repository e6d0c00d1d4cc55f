/*
 * Locates server responses stored in a responses folder under the app's files directory. It loads
 * one by name as a cached response stamped with the file's last-modified time.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.Date;

/** Reads the server responses kept in the app's files. */
final class ResponseStore {

    private ResponseStore() {
    }

    static File getDirectory(Context context) {
        return new File(context.getFilesDir(), "responses");
    }

    static File getFile(Context context, String name) {
        return new File(getDirectory(context), name);
    }

    static CachedResponse readResponse(Context context, Environment2 environment, String name) {
        File file = getFile(context, name);
        // Returns null when there is no regular file with that name, so callers must handle a
        // missing response.
        return file.isFile() ? new CachedResponse(new Date(file.lastModified()), Utils.readFirstToken(file)) : null;
    }

    static CachedResponse readBackupResponse(Context context, Environment2 environment, String name) {
        return readResponse(context, environment, name);
    }
}
