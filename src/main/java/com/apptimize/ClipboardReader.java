/*
 * Fetches the primary clip on the main thread for a caller on another thread. It stores the clip
 * in the shared reference and blocks until the main thread has done so.
 */
package com.apptimize;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/** Reads the clipboard on the main thread for a caller on another thread. */
class ClipboardReader extends Thread {

    private final Context context;
    private final AtomicReference<Object> result;

    ClipboardReader(Context context, AtomicReference<Object> result) {
        this.context = context;
        this.result = result;
    }

    @Override
    public void run() {
        // The latch holds this thread until the posted read finishes. The thread must be started
        // rather than run() on the main thread, because there the wait would block the very read
        // it waits for.
        CountDownLatch done = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Null is stored when there is no clipboard service or the read is refused, so the
                // caller can't tell those cases from an empty clipboard.
                result.set(manager == null ? null : manager.getPrimaryClip());
            } catch (SecurityException e) {
                result.set(null);
            } finally {
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            // On an interrupt, the flag is restored and the thread ends at once, possibly before
            // the result has been set.
            Thread.currentThread().interrupt();
        }
    }
}
