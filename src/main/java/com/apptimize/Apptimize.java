package com.apptimize;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The SDK's entry point: the app starts it here, and the tasks reach the
 * running SDK through these fields.
 */
public final class Apptimize {

    static final String LOG_TAG = Apptimize.class.getSimpleName();

    static volatile ApptimizeInternal internal;
    static String appKey;
    static Environment2 environment;
    static SettingsCache logger;
    static final CountDownLatch metadataLatch = new CountDownLatch(1);
    static final List<OnTestRunListener> listeners = new CopyOnWriteArrayList<>();
    static Map variables = new HashMap();
    static SetupRequest pendingSetup;
    static ResourceCache resourceCache;
    static int flowFlag;
    static int flag;

    private Apptimize() {
    }

    /**
     * Starts the SDK with the app's key. The properties carry the server's URL
     * (under {@link ApiSettings#URL_KEY}); a key they hold as well takes precedence.
     */
    public static void start(Context context, String appKey, Properties properties) {
        Apptimize.appKey = appKey;
        environment = new Environment2(new AppContext(context), new TaskScheduler(), new RuntimeState());
        environment.start();
        new InitTask(properties, context).run();
    }

    /** The started SDK, whose public methods the app calls; null before the start. */
    public static ApptimizeInternal getInternal() {
        return internal;
    }

    /**
     * Waits for the first metadata as long as the options allow (call it off the main thread), then reads all
     * variables at once; null before the start.
     */
    public static Map<String, Object> getValues(ApptimizeOptions options) {
        AtomicReference<Map<String, Object>> values = new AtomicReference<>();
        new GetValuesTask(new GetValuesRequest(options), values).run();
        return values.get();
    }

    public static void addTestRunListener(OnTestRunListener listener) {
        new AddTestRunListenerTask(listener).run();
    }

    public static void addEnrollmentListener(OnTestEnrollmentChangedListener listener) {
        new AddEnrollmentListenerTask(listener).run();
    }

    /** Shuts the SDK down and sets it up again with the same key, properties and options. */
    public static void setupAgain() {
        new SetupTask(new SetupRequest(true)).run();
    }

    public static void shutdown() {
        new SetupTask(new SetupRequest(false)).run();
    }

    static void setup(Context context, String appKey, String guid, ApiClient apiClient,
                      DeveloperModeChecker developerModeChecker, ApptimizeOptions options,
                      Properties properties, SdkParametersManager sdkParametersManager) {
        new InitializeTask(appKey, context, properties, options, apiClient, guid,
                sdkParametersManager, developerModeChecker).run();
    }

    static void onActivated() {
        SetupRequest request = pendingSetup;
        if (request != null) {
            new SetupTask(request).run();
        }
    }

    static void logMessage(String message) {
        Logger.info(LOG_TAG, message);
    }

    static void waitForMetadata(ApptimizeOptions options, WaitReason reason) {
        new StopTask(options, reason).run();
    }

    static void submitGuid(Context context, String guid, boolean developerMode) {
        if (developerMode && resourceCache != null) {
            new GuidSubmitter(resourceCache).submit(guid);
        }
    }

    public interface OnExperimentRunListener {
        void onExperimentRun(String experimentName, String variantName, boolean firstRun);
    }

    public interface OnTestRunListener {
        void onTestRun(ApptimizeTestInfo testInfo, boolean firstRun);
    }

    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTest(ApptimizeTestInfo testInfo);

        void onUnenrolledInTest(ApptimizeTestInfo testInfo, UnenrollmentReason reason);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    public enum UnenrollmentReason {
        CUSTOMER_USER_ID_CHANGED, UNKNOWN
    }
}
