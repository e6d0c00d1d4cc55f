/*
 * Keeps per-process settings state: on construction it loads the stored primary and backup
 * responses, any key left in a cache file, and the persisted opted-out and active label sets, and
 * from these sets the opted-out, active, ready and key fields. In a secondary process with
 * multi-process enabled, or below API 19, it skips all of this and starts ready and inactive.
 * Later, mergeRemoteState can switch the instance to active and ready from server data,
 * logWithLevel logs only while ready, and reportPending turns what was loaded into tracked events.
 * File names depend on the process name resolved early in the constructor, so that lookup must
 * come before any name is built.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsCache {

    private static final String TAG = SettingsCache.class.getSimpleName();

    /**
     * Every literal the class logs, compares, stores under or builds file names from is looked up
     * here by index; the static block fills it before any instance can use it.
     */
    private static final String[] stringTable;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", ""
        };
        // Each literal is stored XOR-ed with a five character key.
        for (int index = 0; index < encoded.length; index++) {
            // Each entry is transformed one character at a time; the mask depends only on the
            // character's position modulo five, so position 7 uses the mask chosen for case 2.
            char[] chars = encoded[index].toCharArray();
            int position = 0;
            while (position < chars.length) {
                int mask;
                switch (position % 5) {
                    case 0:
                        mask = 69;
                        break;
                    case 1:
                        mask = 78;
                        break;
                    case 2:
                        mask = 29;
                        break;
                    case 3:
                        mask = 41;
                        break;
                    default:
                        mask = 71;
                        break;
                }
                chars[position] = (char) (chars[position] ^ mask);
                position++;
            }
            // The transformed string replaces the entry in place and is interned, so the array
            // becomes the final table.
            encoded[index] = new String(chars).intern();
        }
        stringTable = encoded;
    }

    private final Context context;
    private final boolean optedOut;
    private final boolean primaryProcess;
    private final File cacheFile;
    /**
     * Guarded by the instance lock after construction; mergeRemoteState can move it from false to
     * true, and setReady can change it either way.
     */
    private boolean ready;
    private boolean active;
    /**
     * Null means no key was found or assigned; reportPending treats a non-empty key as the reason
     * to send the keyed opted-out event.
     */
    private String cacheKey = null;
    /**
     * Stays empty unless multi-process support is enabled and this process's pid is found among
     * the running processes; the empty value selects the base file names.
     */
    private String processName = "";
    /**
     * Cleared by reportPending after it has been reported, so a second call does not report it
     * again.
     */
    CachedResponse activeResponse = null;
    CachedResponse backupResponse = null;

    public SettingsCache(Context context, Environment2 environment, boolean enableMultiProcess, boolean primaryProcess) {
        // The application context is kept so the instance does not hold on to a shorter-lived
        // context passed in.
        this.context = context.getApplicationContext();
        this.primaryProcess = primaryProcess;

        // Only the primary process, or any process when multi-process support is off, loads stored
        // state; other processes take the disabled branch at the end.
        if (primaryProcess || !enableMultiProcess) {
            // Before API 19 the cache stays disabled.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                this.cacheFile = null;
                optedOut = false;
                cacheKey = null;
                active = false;
                ready = true;
                Apptimize.logMessage(stringTable[28]);
                return;
            }

            if (enableMultiProcess) {
                try {
                    // The process name is found by matching this pid against the running
                    // processes; any failure, including a null list, is swallowed and leaves the
                    // name empty.
                    ActivityManager manager = (ActivityManager) context.getSystemService(stringTable[31]);
                    int myPid = android.os.Process.myPid();
                    for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                        if (processInfo.pid == myPid) {
                            processName = processInfo.processName;
                            break;
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            // Try to read settings from the store.
            activeResponse = ResponseStore.readResponse(context, environment, getPrimaryFileName());
            if (activeResponse != null) {
                Logger.trace(TAG, stringTable[34] + activeResponse.getTimestamp().getTime() + " " + activeResponse.getTimestamp() +
                        stringTable[36] + activeResponse.getInfo());
            }

            backupResponse = ResponseStore.readBackupResponse(context, environment, getBackupFileName());
            if (backupResponse != null) {
                Logger.trace(TAG, stringTable[37] + backupResponse.getTimestamp().getTime() + " " + backupResponse.getTimestamp());
            }

            // A key left in the cache file is recorded and the file is removed.
            StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskReads();
            try {
                cacheFile = new File(context.getCacheDir(), getCacheFileName());
                cacheKey = readCache();
            } finally {
                StrictMode.setThreadPolicy(old);
            }

            // A key found in the file is recorded in the persisted label set and the file is
            // deleted, so the same key is picked up at most once.
            if (cacheKey != null) {
                saveKeyRecord();
                //noinspection ResultOfMethodCallIgnored
                cacheFile.delete();
            }

            // Runs only when the active response carries non-empty info whose first split part
            // matches the table entry; the labeled block lets the check bail out without nesting.
            if (activeResponse != null && activeResponse.getInfo() != null && activeResponse.getInfo().length() > 0) {
                operations:
                {
                    String[] parts = activeResponse.getInfo().split("");
                    if (parts.length <= 0 || !parts[0].equals(stringTable[26])) {
                        break operations;
                    }

                    cacheKey = stringTable[32];
                    saveKeyRecord();
                }
            }

            // Only when no key came from the file or the info check: an active response less than
            // a minute newer than the backup assigns a key, e.g. backup at 1,000,000 ms and active
            // at 1,030,000 ms gives 1,030,000 < 1,060,000.
            if (cacheKey == null) {
                if (activeResponse != null) {
                    if (backupResponse != null) {
                        // An active response that is less than a minute newer than the backup gets a key.
                        if (activeResponse.getTimestamp().getTime() < backupResponse.getTimestamp().getTime() + 60 * 1000) {
                            cacheKey = stringTable[30];
                            saveKeyRecord();
                        }
                    }
                }
            }

            // Opted-out and active status both come from persisted JSON label sets checked against
            // this app's label; readiness here equals being active.
            Set<String> optedOutStrings = loadStringSet(stringTable[27]);
            optedOut = optedOutStrings.contains(Utils.getLabel());
            Logger.trace(TAG, stringTable[33] + optedOut + stringTable[29] + optedOutStrings);

            Set<String> activeStrings = loadStringSet(stringTable[35]);
            active = activeStrings.contains(Utils.getLabel());
            ready = active;
        } else {
            cacheFile = null;
            optedOut = false;
            cacheKey = null;
            active = false;
            ready = true;
        }
    }

    public String readCache() {
        // Returns null when the file is absent; read errors are logged and also yield null, and
        // the scanner is closed on every path.
        if (!cacheFile.exists()) {
            return null;
        }
        Scanner scanner = null;
        String ret = null;

        try {
            scanner = new Scanner(cacheFile, stringTable[22]);
            // Reads the file up to the first delimiter match as a single token, which becomes the
            // key.
            ret = scanner.useDelimiter(stringTable[21]).next();
        } catch (Exception e) {
            Logger.trace(TAG, stringTable[23] + e);
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
        return ret;
    }

    /**
     * Adds this app's label to a persisted set read from one store key and written under another
     * table entry; the current cacheKey is only logged.
     */
    private void saveKeyRecord() {
        String label = Utils.getLabel();
        Logger.notice(TAG, stringTable[11] + cacheKey);
        Set<String> keys = loadStringSet(stringTable[9]);
        keys.add(label);
        saveString(stringTable[10], new JSONArray(keys).toString());
    }

    /**
     * The active set is read before the try, so the activation check in finally runs even if
     * saving the opted-out set throws.
     */
    public void mergeRemoteState(JSONObject remoteState) {
        boolean becomeActive = false;

        Set<String> activeStrings = readStringSet(remoteState, stringTable[7]);
        try {
            Set<String> optedOutStrings = readStringSet(remoteState, stringTable[5]);
            saveString(stringTable[6], new JSONArray(optedOutStrings).toString());
        } finally {
            if (activeStrings.contains(Utils.getLabel())) {
                synchronized (this) {
                    // becomeActive is true only on the move from not ready to ready, so
                    // onActivated runs once per transition and is called outside the lock.
                    if (!ready) {
                        becomeActive = true;
                    }
                    ready = true;
                    active = true;
                }
                if (becomeActive) {
                    Apptimize.onActivated();
                }
            }
        }
    }

    /**
     * With no process name the name is the base plus the label; otherwise the process name sits
     * between a different base and the label, keeping files of different processes apart.
     */
    private String getCacheFileName() {
        return processName.equals("") ?
                stringTable[25] + Utils.getLabel() :
                stringTable[24] + processName + "" + Utils.getLabel();
    }

    private String getPrimaryFileName() {
        return processName.equals("") ?
                stringTable[41] :
                stringTable[40] + processName;
    }

    private String getSecondaryFileName() {
        return stringTable[4];
    }

    private String getBackupFileName() {
        return processName.equals("") ?
                stringTable[13] :
                stringTable[12] + processName;
    }

    public synchronized boolean isReady() {
        return ready;
    }

    public String getPrimaryPath(Context context) {
        return ResponseStore.getFile(context, getPrimaryFileName()).getAbsolutePath();
    }

    public String getCachePath(Context context) {
        File file;
        if (DebugFlags.useStorageFile) {
            file = new File(AppUtils.getStorageFile(), getSecondaryFileName());
        } else {
            file = ResponseStore.getFile(context, getSecondaryFileName());
        }
        return file.getAbsolutePath();
    }

    public synchronized void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Returns false and logs nothing until the instance is ready; once ready it always returns
     * true, even for a level the switch does not handle.
     */
    public boolean logWithLevel(ApptimizeOptions.LogLevel level, String tag, String message) {
        if (isReady()) {
            // The prefix tells apart the active, primary and other processes.
            String prefix;
            // Active wins over primary, so an active primary process gets the active prefix; the
            // key segment is added only when a key is set.
            if (active) {
                prefix = stringTable[18] + Utils.getLabel() + stringTable[20];
            } else if (primaryProcess) {
                prefix = stringTable[19];
            } else
                prefix = stringTable[16];

            String key = "";
            if (cacheKey != null) {
                key = stringTable[17] + cacheKey + "";
            }
            prefix += key;
            prefix += stringTable[15];
            prefix += message;

            switch (level) {
                case ERROR:
                    Logger.error(tag, prefix);
                    break;
                case WARNING:
                    Logger.warn(tag, prefix);
                    break;
                case VERBOSE:
                    Logger.verbose(tag, prefix);
                    break;
                case DEBUG:
                    Logger.debug(tag, prefix);
                    break;
                case INFO:
                    Logger.info(tag, prefix);
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * The parameter shadows the field, so the given key is written to the file while the cacheKey
     * field stays unchanged.
     */
    public synchronized boolean writeCache(String cacheKey) {
        boolean ret = true;
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
        try {
            FileOutputStream fos = null;

            try {
                fos = new FileOutputStream(cacheFile);
                byte[] keyBytes = cacheKey.getBytes(stringTable[14]);
                fos.write(keyBytes, 0, keyBytes.length);
                fos.flush();
            } catch (IOException e) {
                // A failed open or write yields false, and a failed close returns false straight
                // from the finally block; the outer finally still restores the thread policy.
                ret = false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        return false;
                    }
                }
            }
        } finally {
            StrictMode.setThreadPolicy(old);
        }
        return ret;
    }

    public synchronized void deleteCache() {
        // Disk writes are permitted only for the delete, and the earlier policy is restored
        // afterwards.
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
        try {
            cacheFile.delete();
        } finally {
            StrictMode.setThreadPolicy(old);
        }
    }

    public synchronized boolean canUse() {
        return !optedOut && !ready;
    }

    /**
     * A missing value gives an empty set; on malformed JSON the error is logged and any elements
     * already added are kept.
     */
    private synchronized Set<String> loadStringSet(String key) {
        Set<String> ret = new HashSet<>();
        String jsony = PersistentStore.getInstance().getString(context, key, null);
        if (jsony != null) {
            try {
                JSONArray array = new JSONArray(jsony);
                for (int i = 0; i < array.length(); i++) {
                    ret.add(array.getString(i));
                }
            } catch (JSONException e) {
                Logger.exception(TAG, stringTable[8], e);
            }
        }
        return ret;
    }

    private synchronized void saveString(String key, String value) {
        PersistentStore.getInstance().putString(context, key, value);
    }

    private static Set<String> readStringSet(JSONObject remoteState, String key) {
        Set<String> ret = new HashSet<>();
        // optJSONArray yields null when the key is absent or not an array, giving an empty set; a
        // bad element is logged and skipped while the rest are still read.
        JSONArray array = remoteState.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    ret.add(array.getString(i));
                } catch (JSONException e) {
                    Logger.exception(TAG, stringTable[0], e);
                }
            }
        }
        return ret;
    }

    /**
     * The stored response is reported once with its info attached when present; a non-empty key
     * then sends the keyed opted-out event and returns, so the plain opted-out event is sent only
     * without a key.
     */
    public void reportPending(Environment2 environment) {
        if (activeResponse != null) {
            Map<String, String> map = new HashMap<>();
            if (activeResponse.getInfo() != null && activeResponse.getInfo().length() > 0) {
                map.put(stringTable[38], activeResponse.getInfo());
            }
            environment.getEventTracker().trackWithAttributes(EventType2.STORED_RESPONSE, map);
            activeResponse = null;
        }

        if (cacheKey != null && cacheKey.length() != 0) {
            Map<String, String> map = new HashMap<>();
            map.put(stringTable[39], cacheKey);
            environment.getEventTracker().trackWithAttributes(EventType2.OPTED_OUT, map);
            return;
        }

        if (optedOut) {
            environment.getEventTracker().track(EventType2.OPTED_OUT);
        }
    }

    /**
     * Lists the response directory, which can give null, and passes each file whose name starts
     * with one of three prefixes to readResponse, discarding the result.
     */
    public static void cleanStaleFiles(Context context, Environment2 environment) {
        File dir = ResponseStore.getDirectory(context);
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.getName().startsWith(stringTable[1]) || file.getName().startsWith(stringTable[3]) || file.getName().startsWith(stringTable[2])) {
                    ResponseStore.readResponse(context, environment, file.getName());
                }
            }
        }
    }
}
