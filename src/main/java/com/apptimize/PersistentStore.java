/*
 * Process-wide holder created by init and fetched with getInstance. Each getter and setter
 * switches to the application context and runs a task through runLocked, which calls
 * fileStorage.onCancel before the task and fileStorage.execute after it. Until initStorage runs,
 * fileStorage is a NoOpLock; after it, a FileStorage over a file in the app's files directory.
 * Getters hand the task an AtomicReference and return whatever the task put into it. Every public
 * instance method is synchronized, so calls on the one instance run one at a time.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads and writes primitive or string application values in the
 * SharedPreferences.
 */
public class PersistentStore {
    /**
     * Indexed in this class as the failure log message (0), the preferences name prefix (1) and
     * the storage file name (2).
     */
    private static final String[] strings = {
            decode(""),
            decode(""),
            decode(""),
    };
    private static final String logTag = PersistentStore.class.getSimpleName();

    /**
     * Stays null until init is called, so getInstance returns null before then.
     */
    private static PersistentStore instance = null;
    /**
     * Brackets every task in runLocked; initStorage replaces it.
     */
    private AbstractTask fileStorage;
    private Environment2 environment = null;

    // Restores a string that is stored in scrambled form.
    private static String decode(String text) {
        // The mask cycles with position modulo 5; for example index 3 is XORed with 59, and
        // applying the same masks again restores the input.
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 23;
                    break;
                case 1:
                    mask = 89;
                    break;
                case 2:
                    mask = 80;
                    break;
                case 3:
                    mask = 59;
                    break;
                default:
                    mask = 71;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Creates the shared instance if it does not exist yet.
     *
     * @param environment the environment for the process
     */
    public static void init(Environment2 environment){
        // Later calls are ignored, so the first environment passed in is kept.
        if (instance == null) {
            instance = new PersistentStore(environment);
        }
    }

    public static PersistentStore getInstance() {
        return instance;
    }

    private PersistentStore(Environment2 environment) {
        this.environment = environment;
        this.fileStorage = new NoOpLock();
    }

    /**
     * The preferences name is the prefix followed by the package name, so each app has its own
     * file. allowThreadDiskReads returns the previous policy, and the finally block restores it
     * even if opening fails.
     */
    SharedPreferences getPrefs(Context context){
        // Disk reads are permitted while the preferences are opened.
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskReads();
        try{
            return context.getSharedPreferences(
                strings[1] + context.getPackageName(), Context.MODE_MULTI_PROCESS);
        }finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }

    /**
     * The task writes the preference value, or the default, into result while runLocked holds the
     * lock.
     */
    public synchronized boolean getBoolean(Context c, final String name, final boolean defaultValue){
        c = c.getApplicationContext();
        final AtomicReference<Boolean> result = new AtomicReference<Boolean>();
        runLocked(new GetBooleanTask(this, result, c, name, defaultValue));
        return result.get();
    }

    /**
     * Writes are wrapped by runWithContext, which passes the application context to the write
     * task.
     */
    public synchronized void putBoolean(Context c, String name, boolean value){
        c = c.getApplicationContext();
        runWithContext(c, new PutBooleanTask(this, name, value));
    }

    public synchronized long getLong(Context c, final String name, final long defaultValue){
        c = c.getApplicationContext();
        final AtomicReference<Long> result = new AtomicReference<Long>();
        runLocked(new GetLongTask(this, result, c, name, defaultValue));
        return result.get();
    }

    public synchronized void putLong(Context c, String name, long value){
        c = c.getApplicationContext();
        runWithContext(c, new PutLongTask(this, name, value));
    }

    public synchronized String getString(Context c, final String name, final String defaultValue){
        c = c.getApplicationContext();
        final AtomicReference<String> result = new AtomicReference<String>();
        runLocked(new GetStringTask(this, result, c, name, defaultValue));
        return result.get();
    }

    public synchronized void putString(Context c, String name, String value){
        c = c.getApplicationContext();
        runWithContext(c, new PutStringTask(this, name, value));
    }

    /**
     * The callback is wrapped in a RunTask together with the application context and run inside
     * the same onCancel/execute bracket as every other operation.
     */
    public synchronized void runWithContext(Context c, TaskCallback callback) {
        c = c.getApplicationContext();
        runLocked(new RunTask(this, c, callback));
    }

    /**
     * The clearing task runs through runWithContext like the put methods.
     */
    public synchronized void reset(Context c){
        c = c.getApplicationContext();
        runWithContext(c, new ClearTask(this));
    }

    /**
     * Disk writes are allowed while FileStorage is created, and the previous thread policy is
     * restored afterwards whether or not creation succeeds.
     */
    public synchronized void initStorage(final Context context) {
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        try {
            fileStorage = new FileStorage(new File(context.getFilesDir(), strings[2]));
        }finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }

    /**
     * execute runs in a finally block, so it follows the task even if the task throws. If onCancel
     * throws an IOException, the task is skipped. IOExceptions from either call are logged as
     * severe and not rethrown, while a RuntimeException from the task still propagates after
     * execute.
     */
    private void runLocked(Task task) {
        try {
            fileStorage.onCancel();
            try {
                task.run();
            } finally {
                fileStorage.execute();
            }
        } catch (IOException e) {
            Logger.logSevere(logTag, strings[0], e);
        }
    }
}
