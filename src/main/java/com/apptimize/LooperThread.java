package com.apptimize;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Thread with a Looper that can be handed to a Handler.
 */
public class LooperThread extends Thread {
    private final static String TAG = LooperThread.class.getSimpleName();
    private static final String[] MESSAGES = {
        decode(""),
        decode(""),
    };

    /**
     * Undoes the XOR mask applied to the string constants.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Creates and starts a new thread.  Blocks until the thread's Looper has spun up.
     */
    public static LooperThread create() {
        LooperThread thread = new LooperThread();
        thread.startAndWait();
        return thread;
    }

    /**
     * Latch that's set to zero when the Looper is available.  Waiters will be
     * released when the Looper is stored.
     */
    private final CountDownLatch readyLatch;

    /**
     * The Looper for this thread.
     */
    private Looper looper;

    private LooperThread() {
        super(MESSAGES[0]);
        this.readyLatch = new CountDownLatch(1);
    }

    /**
     * Returns the Looper for this thread, if it's started.  Otherwise returns null.
     */
    public Looper getLooper() {
        return looper;
    }

    private void startAndWait() {
        start();
        boolean interrupted = false;
        while (readyLatch.getCount() != 0) {
            try {
                readyLatch.await();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        Logger.info(TAG, MESSAGES[1] + looper);
    }

    @Override
    public void run() {
        Looper.prepare();
        looper = Looper.myLooper();
        readyLatch.countDown();
        Looper.loop();
    }
}
