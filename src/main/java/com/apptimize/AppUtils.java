/*
 * Static helpers that other classes call for app and device facts: whether this install is new or
 * upgraded, the current activity, a signing check, CPU ABI tests, clipboard text, process names
 * and version strings. Several results that cost a package-manager or reflection call are cached
 * in static fields on first use, so later calls return the first answer for the life of the
 * process. Preference keys, log messages and JSON keys come from the strings table, which the
 * static initializer fills before the later static fields are set. post hands a task to the main
 * thread or, failing that, to a thread pool.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    /**
     * Table of decoded constants indexed by position; methods read entries by fixed index, so
     * reordering the encoded array changes which key, message or name each call uses.
     */
    static final String[] strings;
    static {
        String[] encoded = new String[] {
            "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            // Each entry is decoded on its own, so the decoded array keeps the length and order of
            // the encoded one.
            decoded[i] = decode(encoded[i]);
        }
        strings = decoded;
    }

    public static final String tag = AppUtils.class.getSimpleName();
    /**
     * Tri-state cache: null means checkVersion has not run yet, and that method sets this field
     * and versionChanged together.
     */
    private static Boolean firstRun = null;
    private static Boolean versionChanged = null;
    /**
     * Built from the table after the static block above has run; Java runs static initializers in
     * textual order, so moving this field above that block would read a null table.
     */
    private static final Set<String> signerNames = new HashSet<String>(Arrays
        .asList(new String[] { strings[51], strings[53], strings[52]
        }));
    /**
     * Null when no main looper exists, in which case post falls back to the thread pool.
     */
    private static final Handler mainHandler = Looper.getMainLooper() != null ? new Handler(
        Looper.getMainLooper()) : null;
    /**
     * Filled lazily by getCpuAbi and never cleared.
     */
    private static String cpuAbi = null;
    /**
     * Result of checkSignature, cached by isDebuggable under the class lock.
     */
    private static Boolean signatureValid = null;

    /**
     * Reverses the XOR masking applied to the entries of the string table.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // Each character is XORed with one of five masks chosen by its index modulo 5, so
            // index 0 uses 96, index 7 uses 53 and index 9 uses 95; XOR with the same mask again
            // restores the input, and the result is interned so equal entries share one instance.
            switch (i % 5) {
                case 0:
                    mask = 96;
                    break;
                case 1:
                    mask = 42;
                    break;
                case 2:
                    mask = 53;
                    break;
                case 3:
                    mask = 60;
                    break;
                default:
                    mask = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public static String getStoredValue(final Context context, Environment2 environment) {
        Context appContext = context.getApplicationContext();
        // Holder passed to StoredValueCallback so the callback can supply a value when nothing is
        // stored under the key.
        AtomicReference reference = new AtomicReference(null);

        try {
            reference.set(PersistentStore.getInstance().getString(appContext, strings[39], null));
            // The callback runs only when the stored value is absent; the method then returns
            // whatever the reference holds once runWithContext returns, which may still be null.
            if (reference.get() == null) {
                PersistentStore.getInstance().runWithContext(appContext, new StoredValueCallback(reference));
            }

            return (String) reference.get();
        } catch (ClassCastException e) {
            throw e;
        }

    }

    public static boolean isFirstRun(Context context, Environment2 environment) {
        try {
            if (firstRun == null) {
                // Fills both firstRun and versionChanged, so a call to either method also answers
                // the other.
                checkVersion(context, environment);
            }
            return firstRun.booleanValue();
        } catch (ClassCastException e) {
            throw e;
        }
    }

    public static boolean isVersionChanged(Context context, Environment2 environment) {
        try {
            if (versionChanged == null) {
                checkVersion(context, environment);
            }
            return versionChanged.booleanValue();
        } catch (ClassCastException e) {
            throw e;
        }
    }

    private static void checkVersion(final Context context, Environment2 environment) {
        // Both flags are set to false first, so if the package lookup below fails they stay false
        // rather than null and checkVersion is not run again.
        firstRun = false;
        versionChanged = false;

        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (NameNotFoundException e) {
            Logger.info(tag, strings[35], e);
            return;
        }
        // Name and code are joined with a space: versionName "2.1" and versionCode 14 give "2.1
        // 14", so a change in either part counts as a version change.
        final String currentVersion = packageInfo.versionName + " " + packageInfo.versionCode;

        String storedVersion = PersistentStore.getInstance().getString(context, strings[36], null);

        // First run means nothing was stored before, so a first run is always also a version
        // change.
        firstRun = storedVersion == null;
        if (storedVersion == null || !currentVersion.equals(storedVersion)) {
            versionChanged = true;
            // The current version string is written here so that a later process start can compare
            // against it.
            PersistentStore.getInstance().putString(context, strings[37], currentVersion);
        }
    }

    public static String getStoredToken(Context context) {
        return PersistentStore.getInstance().getString(context, strings[34], null);
    }

    public static void saveToken(final Context context, final String token) {
        // The token is handed to SaveTokenAction, which runs through the store's runWithContext
        // instead of being written here directly.
        PersistentStore.getInstance().runWithContext(context, new SaveTokenAction(token));
    }

    public static boolean isMainThread() {
        try {
            // Compares looper identity; a thread without a looper gets null from myLooper and so
            // reports false.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                return true;
            } else {
                return false;
            }
        } catch (ClassCastException e) {
            throw e;
        }
    }

    public static boolean hasFocusedActivity(Context context) {
        Activity activity = getCurrentActivity(context);

        try {
            try {
                // A null activity yields false without calling hasWindowFocus.
                return activity != null && activity.hasWindowFocus();
            } catch (ClassCastException e) {
                throw e;
            }
        } catch (ClassCastException e1) {
            throw e1;
        }

    }

    public static Activity getCurrentActivity(Context context) {
        int flag = Apptimize.flowFlag;

        // Cheapest checks come first: the context itself, then the base of a wrapper, before any
        // reflection.
        if (context instanceof Activity) {
            return (Activity) context;
        }

        if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
        }

        if (Bootstrap.isHandlerReady()) {
            // Reflectively read the tracked activity records and return the first whose
            // boolean state field is not set.
            try {
                Class threadClass = Class.forName(strings[31]);
                Method currentMethod = threadClass.getMethod(strings[26], new Class[0]);

                // The static method looked up by name is invoked with a null receiver and no
                // arguments to obtain the instance whose map field holds the records.
                Object threadInstance = currentMethod.invoke(null, new Object[0]);
                Field recordsField = threadClass.getDeclaredField(strings[32]);
                recordsField.setAccessible(true);

                Object records = recordsField.get(threadInstance);
                if (records == null) {
                    return null;
                }
                // Records are visited in the map's iteration order and the first whose boolean
                // field is false wins; with Apptimize.flowFlag nonzero the search ends with null
                // at the first record whose field is true.
                for (Object record : ((Map) records).values()) {
                    final Class recordClass = record.getClass();
                    Field stateField = recordClass.getDeclaredField(strings[30]);
                    stateField.setAccessible(true);
                    if (!stateField.getBoolean(record)) {
                        Field activityField = recordClass.getDeclaredField(strings[23]);
                        activityField.setAccessible(true);
                        return (Activity) activityField.get(record);
                    } else if (flag != 0) {
                        return null;
                    }
                }
            } catch (final ClassNotFoundException e) {
                // Each reflective failure is logged with its own message and answered with null
                // instead of being thrown.
                Logger.error(tag, strings[25], e);
                return null;
            } catch (final IllegalAccessException e) {
                Logger.error(tag, strings[20], e);
                return null;
            } catch (final InvocationTargetException e) {
                Logger.error(tag, strings[28], e);
                return null;
            } catch (final NoSuchFieldException e) {
                Logger.error(tag, strings[27], e);
                return null;
            } catch (final NoSuchMethodException e) {
                Logger.error(tag, strings[21], e);
                return null;
            } catch (final ClassCastException e) {
                Logger.error(tag, strings[22], e);
                return null;
            } catch (final NullPointerException e) {
                Logger.error(tag, strings[29], e);
                return null;
            } catch (final Exception e) {
                Logger.error(tag, strings[24], e);
                return null;
            } finally {
                // Runs after every reflective attempt, whether it returned an activity, returned
                // null or failed, so the handler is stopped once the lookup has been tried.
                Bootstrap.stopHandler();
            }
        }
        return null;

    }

    /**
     * Synchronized so concurrent first callers run checkSignature once; afterwards the cached
     * value is returned even if a later call passes a different environment.
     */
    public static synchronized boolean isDebuggable(final Context context, Environment2 environment) {
        if (signatureValid == null) {
            signatureValid = checkSignature(context, environment);
        }
        return signatureValid.booleanValue();
    }

    private static boolean checkSignature(final Context ctx, Environment2 environment) {
        int flag = Apptimize.flowFlag;

        // An app carrying the debuggable flag passes at once without reading signatures.
        if ((ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }

        PackageInfo packageInfo;
        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
                PackageManager.GET_SIGNATURES);
        } catch (NameNotFoundException e2) {
            Logger.debug(tag, strings[4], e2);
            return false;
        }

        CertificateFactory instance;
        try {
            // A failure to get the package info or the certificate factory is logged and treated
            // as a failed check.
            instance = CertificateFactory.getInstance(strings[2]);
        } catch (CertificateException e3) {
            Logger.debug(tag, strings[1], e3);
            return false;
        }
        // Accept the app when a signing certificate's subject contains all expected parts;
        // otherwise report the certificate for debuggable builds.
        for (Signature sig : packageInfo.signatures) {
            try {
                // Each signature's raw bytes are parsed as an X.509 certificate; one that fails to
                // parse is logged and the loop goes on to the next signature.
                ByteArrayInputStream certStream = new ByteArrayInputStream(sig.toByteArray());

                X509Certificate certificate = (X509Certificate) instance
                    .generateCertificate(certStream);

                String name = certificate.getSubjectX500Principal().getName();
                HashSet foundSignerNames = new HashSet(Arrays.asList(name.split(""/*
                                                                                   * Matches each
                                                                                   * character
                                                                                   */)));
                if (foundSignerNames.containsAll(signerNames)) {
                    return true;
                } else {
                    // A certificate that does not match is reported as a CERTIFICATE event only
                    // when the package is debuggable and an environment was supplied; otherwise it
                    // is passed over.
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                            && environment != null) {
                        environment.getEventDispatcher().dispatch(EventType2.CERTIFICATE,
                            new CertificateEvent(certificate));
                    }
                }
            } catch (CertificateException e4) {
                Logger.warn(tag, strings[3], e4);
            }
            // With Apptimize.flowFlag nonzero only the first signature is examined.
            if (flag != 0)
                return false;

        }
        // Reached when no signature matched, including when the signature array is empty.
        return false;
    }

    public static String getDeviceName(ApptimizeOptions options, String identifier) {
        try {
            // Without a configured name the model is joined with the first six characters of
            // identifier, so identifier must hold at least six characters or substring throws;
            // model "X1" and identifier "a1b2c3d4" give "X1 a1b2c3".
            return options.getDeviceName() != null ? options.getDeviceName() : Build.MODEL + " "
                    + identifier.substring(0, 6);
        } catch (ClassCastException e) {
            throw e;
        }

    }

    public static JSONObject buildDeviceInfo(Context context, boolean flag) throws JSONException {
        JSONObject info = new JSONObject();

        // Two fixed pairs from the table come first, then the OS release, the caller's flag and
        // the app version name.
        info.put(strings[10], strings[11]);
        info.put(strings[6], strings[5]);
        info.put(strings[9], Build.VERSION.RELEASE);
        info.put(strings[8], flag);
        info.put(strings[7], getVersionName(context));
        return info;
    }

    public static String getCpuAbi() {
        try {
            // The cached value is read without synchronization; concurrent first calls compute and
            // store the same value.
            if (cpuAbi != null) {
                return cpuAbi;
            }
        } catch (ClassCastException e) {
            throw e;
        }

        try {
            // Before API 21 the single CPU_ABI field is used; from 21 on, the first and most
            // preferred entry of SUPPORTED_ABIS.
            if (android.os.Build.VERSION.SDK_INT < 21) {
                cpuAbi = Build.CPU_ABI;
            } else {
                cpuAbi = Build.SUPPORTED_ABIS[0];
            }
            return cpuAbi;
        } catch (ClassCastException e3) {
            throw e3;
        }
    }

    /**
     * Whether the primary ABI has the expected prefix, is not the excluded exact value and is
     * not matched by {@link #isExcludedAbi()}.
     */
    public static boolean isSupportedAbi() {
        String abi = getCpuAbi();

        try {
            // All three tests must hold, prefix match, not the one excluded exact value and
            // isExcludedAbi false; failing any of them returns false.
            if (abi.startsWith(strings[42])) {
                if (!abi.equals(strings[43])) {
                    if (isExcludedAbi()) {
                        return false;
                    }
                    return true;
                }
                return false;
            }
            return false;
        } catch (ClassCastException e) {
            throw e;
        }
    }

    /**
     * Whether the primary ABI equals one value or starts with another.
     */
    public static boolean isExcludedAbi() {
        String abi = getCpuAbi();

        try {
            return abi.equals(strings[40]) || abi.startsWith(strings[41]);
        } catch (ClassCastException e) {
            throw e;
        }
    }

    /**
     * Whether the primary ABI ends with the expected suffix.
     */
    public static boolean hasAbiSuffix() {
        return getCpuAbi().endsWith(strings[45]);
    }

    /**
     * Whether the primary ABI equals the expected value.
     */
    public static boolean isExactAbi() {
        return getCpuAbi().equals(strings[12]);
    }

    private static ClipData getClipData(Context context) {
        Thread readerThread;
        ClipboardManager clipboardManager;

        try {
            // On the main thread the system service is read directly; a missing service, a
            // SecurityException or a NullPointerException each yield null.
            if (isMainThread()) {
                try {
                    clipboardManager = (ClipboardManager) context.getSystemService(strings[14]);
                    if (clipboardManager == null) {
                        Logger.notice(tag, strings[13]);
                        return null;
                    }
                    return clipboardManager.getPrimaryClip();
                } catch (final SecurityException e) {
                    Logger.notice(tag, strings[16]);
                    return null;
                } catch (final NullPointerException e2) {
                    return null;
                }
            }

            // Off the main thread the clipboard is read on a helper thread and awaited.
            AtomicReference result = new AtomicReference(null);
            // The reader thread fills result and join blocks until it ends, so the call stays
            // synchronous for the caller.
            readerThread = new ClipboardReader(context, result);
            readerThread.start();
            try {
                readerThread.join();
                return (ClipData) result.get();
            } catch (InterruptedException e4) {
                Logger.warn(tag, strings[15]);
                // The interrupt status is restored so callers further up the stack still see the
                // interruption.
                Thread.currentThread().interrupt();
                return null;
            }
        } catch (ClassCastException e3) {
            throw e3;
        }

    }

    /**
     * Get the clipboard text.
     */
    public static String getClipboardText(Context context) {
        ClipData clipData = getClipData(context);

        try {
            // Only the first clip item is read; a null or empty clip, or an item without text,
            // yields null.
            if (clipData != null && clipData.getItemCount() != 0) {
                CharSequence text = clipData.getItemAt(0).getText();
                return text == null ? null : text.toString();
            }
        } catch (ClassCastException e) {
            throw e;
        }

        Logger.verbose(tag, strings[44]);
        return null;
    }

    public static boolean isMainProcess(final Context context) {
        try {
            // Compares the application's manifest process name with the running process name; when
            // getProcessName finds nothing it returns "", which fails against a non-empty manifest
            // name.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.processName
                .equals(getProcessName(context));
        } catch (final NameNotFoundException e) {
            Logger.trace(tag, strings[38]);
            return false;
        }
    }

    public static boolean hasForeignActivity(final Context context) {
        int flag = Apptimize.flowFlag;

        try {
            PackageInfo packageInfo = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            // An activity declared to run outside the application's default process makes the
            // result true; with Apptimize.flowFlag nonzero only the first activity is checked.
            for (ActivityInfo activity : packageInfo.activities) {
                if (!activity.processName.equals(packageInfo.applicationInfo.processName)) {
                    return true;
                }
                if (flag != 0)
                    return false;
            }
            return false;
        } catch (final NameNotFoundException e) {
            Logger.trace(tag, strings[0]);
        }

        // A failed package lookup is answered with true.
        return true;
    }

    public static String getProcessName(final Context context) {
        int flag = Apptimize.flowFlag;

        // The running-process list may be null; that case and a missing entry for this pid both
        // return "" after a log notice.
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context
            .getSystemService(strings[48])).getRunningAppProcesses();

        try {
            if (runningAppProcesses == null) {
                Logger.notice(tag, strings[46]);
                return "";
            }
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                // This process is found by pid; with Apptimize.flowFlag nonzero only the first
                // listed process is checked.
                if (processInfo.pid == android.os.Process.myPid()) {
                    return processInfo.processName;
                }
                if (flag != 0)
                    break;
            }
        } catch (ClassCastException e2) {
            throw e2;
        }

        Logger.notice(tag, strings[47]);
        return "";
    }

    public static String getServiceProcessName(final Context context, final String serviceName) {
        int flag = Apptimize.flowFlag;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_SERVICES);

            if (packageInfo != null && packageInfo.services != null) {
                ServiceInfo[] serviceInfoArr = packageInfo.services;
                int length = serviceInfoArr.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        break;
                    }
                    ServiceInfo serviceInfo = serviceInfoArr[i];
                    // Services are matched by exact name, skipping entries whose name is null, and
                    // the first match's process name is returned; with Apptimize.flowFlag nonzero
                    // the search ends after the first mismatch.
                    if (serviceInfo.name == null || !serviceInfo.name.equals(serviceName)) {
                        if (flag != 0)
                            break;
                        i++;
                    } else {
                        return serviceInfo.processName;
                    }
                }
            }
            // Reached when no declared service matched or the package lists no services; the log
            // message embeds the requested name.
            Logger.notice(tag, new StringBuilder().append(strings[18]).append(serviceName)
                    .append(strings[17])
                    .toString());
            return "";
        } catch (final NameNotFoundException e2) {
            Logger.trace(tag, strings[19]);
            return "";
        }
    }

    public static String getVersionName(final Context context) {
        try {
            return context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (final NameNotFoundException e2) {
            Logger.info(tag, strings[49], e2);
            // A fixed fallback from the table stands in for the version name when the package
            // lookup fails.
            return strings[50];
        }
    }

    public static String getDeviceDescription() {
        String manufacturer = Build.MANUFACTURER;
        // Only the first character is upper-cased, so manufacturer "maker" and model "X1" give
        // "Maker X1"; an empty manufacturer string would throw at charAt.
        if (Character.isLowerCase(manufacturer.charAt(0))) {
            manufacturer = Character.toUpperCase(manufacturer.charAt(0))
                    + manufacturer.substring(1);
        }
        return manufacturer + " " + Build.MODEL;
    }

    public static String getSdkVersion() {
        // API level 30, for example, gives "30".
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static boolean isExplicitlyEnabled(Activity activity) {
        try {
            // True only for a non-null activity whose class carries ApptimizeExplicitlyEnabled; an
            // annotation on a superclass counts only if that annotation type is marked inherited.
            return activity != null
                    && activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class) ? true
                        : false;
        } catch (ClassCastException e) {
            throw e;
        }
    }

    public static void post(Task task) {
        PostRunnable runnable = new PostRunnable(task);

        try {
            // With a main handler the task is posted there; the pool is used when there is no
            // handler, and in addition to the handler when Apptimize.flowFlag is nonzero.
            if (mainHandler != null) {
                mainHandler.post(runnable);
                if (Apptimize.flowFlag == 0) {
                    return;
                }
            }
            ExecutorHolder.threadPool.submit(runnable);
        } catch (ClassCastException e) {
            throw e;
        }

    }

    public static File getStorageFile() {
        // Disk writes are allowed for this thread only while the path is built; the earlier policy
        // is restored in finally even if the lookup throws.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try {
            return new File(Environment.getExternalStorageDirectory(), strings[33]);
        } finally {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

    public static void tagThreadForStats() {
        int flag = Apptimize.flowFlag;

        // Ids in the range -256..-1 are moved out of it before being used as the tag.
        int id = (int) Thread.currentThread().getId();
        // Starting from -150 the loop gives -50, then 50, which becomes the tag; with
        // Apptimize.flowFlag nonzero only one step is taken, so -250 ends as -150.
        do {
            try {
                if (id < -256 || id > -1) {
                    break;
                }
            } catch (ClassCastException e) {
                throw e;
            }
            id += 100;
        } while (flag == 0);
        TrafficStats.setThreadStatsTag(id);

    }

    /**
     * Joins the strings of the collection, separated by the delimiter.
     */
    public static String joinStrings(Collection<String> c, String delimiter) {
        int flag = Apptimize.flowFlag;

        StringBuilder sb = new StringBuilder();
        Iterator it = c.iterator();
        // For ["a","b","c"] and "," the result is "a,b,c": a delimiter is added only when another
        // element follows, and an empty collection yields ""; with Apptimize.flowFlag nonzero the
        // loop stops after the first delimiter, giving "a,".
        while (it.hasNext()) {
            sb.append((String) it.next());
            if (!it.hasNext()) {
                continue;
            }
            sb.append(delimiter);
            if (flag != 0) {
                break;
            }
        }
        return sb.toString();
    }

    public static Date toDate(Long time) {
        // The Long is passed as it is to DateFromLong, whose rules decide how a null time is
        // handled.
        return new DateFromLong(time);
    }

}
