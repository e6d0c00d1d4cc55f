/*
 * Connects an experiment store, an optional connection dispatcher and a runtime environment behind
 * one instance API, and offers static helpers that check and translate a Properties configuration.
 * Test runs go through runTestByName or runTest, which pick an OverrideVariant and pass it to
 * invokeTestMethod. That method finds a public no-argument method on the test suite by reflection,
 * checks its declared exceptions, records participation in the store and invokes it, and calls
 * baseline() when the method can't be used. Variable lookups, events, metrics, attributes and
 * listeners are forwarded to the store, and attribute or user-id changes are also pushed through
 * the dispatcher when one exists. The static key sets, name maps and the indexed string table are
 * built once, when the class loads.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Internal wrapper that wires the experiment store, dispatcher, runtime and
 * configuration helpers together.
 */
public class ApptimizeInternal {

    private final Context context;
    private final String appKey;
    private final ApiConfig primaryStorage;
    private final ApiConfig secondaryStorage;
    private final ApptimizeOptions options;
    private final Environment2 runtime;
    private final Properties properties;
    /**
     * Returned by both isEnabled and getDeveloperModeSetting.
     */
    private final boolean enabled;
    /**
     * May be null; every method here that uses it reads it through getDispatcher and checks for
     * null before calling it.
     */
    private final ApptimizeConnection dispatcher;
    /**
     * Instance methods call the store without a null check; only the static invokeTestMethod
     * tolerates a null store.
     */
    private final ExperimentManager store;
    /**
     * Holds 74 entries built by decodeStringTable; callers use fixed indices, so each
     * stringTable[n] reference depends on the slot order set there.
     */
    private static final String[] stringTable = decodeStringTable();
    /**
     * Simple class name, used as the tag for every log call in this class.
     */
    private static final String logTag = ApptimizeInternal.class.getSimpleName();

    /**
     * Built with the same two helpers as the string table; it is public and not final, so other
     * code can reassign it.
     */
    public static String fallbackName = decodeString(xorFirstChar(""));

    // Keys accepted in the configuration properties.
    static final Set<String> validKeys = createValidKeys();

    // Translates configured mode names into their internal values.
    static final Map<String, String> modeMap = createModeMap();

    // Translates configured level names into their internal values.
    static final Map<String, String> levelMap = createLevelMap();

    // Translates configured kind names into their internal values.
    static final Map<String, String> kindMap = createKindMap();

    /**
     * Creates a new wrapper around the given SDK components.
     */
    public ApptimizeInternal(ExperimentManager experimentManager,
            ApptimizeConnection dispatcher,
            Environment2 runtime,
            Context context,
            String appKey,
            ApiConfig primaryStorage,
            ApiConfig secondaryStorage,
            ApptimizeOptions options,
            Properties properties,
            boolean enabled) {
        int flag = Environment2.branchFlag;
        this.store = experimentManager;
        this.dispatcher = dispatcher;
        this.runtime = runtime;
        this.context = context;
        this.appKey = appKey;
        this.primaryStorage = primaryStorage;
        this.secondaryStorage = secondaryStorage;
        this.options = options;
        this.properties = properties;
        this.enabled = enabled;
        // When the shared branch flag is nonzero, each construction flips RuntimeFlags.inverted,
        // so two instances built under the same nonzero flag leave it at its earlier value.
        if (flag != 0) {
            RuntimeFlags.inverted = !RuntimeFlags.inverted;
        }
    }

    /**
     * Invokes the method of a test suite that belongs to the given variant.
     * Strategy: resolve the correct method, enforce the "throws
     * RuntimeException" contract, and fall back to baseline() whenever the
     * method cannot be used.
     *
     * @return the RuntimeException thrown by the test method, or null
     */
    public static RuntimeException invokeTestMethod(ApptimizeTest testSuite, OverrideVariant variant, String testName,
            ExperimentManager store) {
        int flag = Environment2.branchFlag;
        // variantName also feeds the log messages below, so it is kept equal to whichever method
        // name was last tried.
        String variantName = stringTable[61];

        try {
            Method method = null;

            // Without a variant the default method name is used.
            if (variant != null) {
                variantName = variant.getVariantName();
            }

            // Find the method for the variant, trying an alternative name before
            // falling back to baseline.
            try {
                // getMethod finds only public methods, including inherited ones; a non-public or
                // parameterized method with this name is not found and lands in the catch below.
                method = testSuite.getClass().getMethod(variantName, new Class[0]);
            } catch (NoSuchMethodException ex) {
                String maybeVariant = null;
                // logVariant is the name shown if lookup finally fails: the original name after
                // the first rewrite, the rewritten name after the second.
                String logVariant = variantName;
                // At most one rewrite is tried: the first marker is checked before the second, and
                // the substring tested by contains and the one replaced come from different table
                // entries.
                if (variantName.contains(stringTable[73])) {
                    maybeVariant = variantName.replace(stringTable[65], stringTable[62]);
                }
                else if (variantName.contains(stringTable[43])) {
                    maybeVariant = variantName.replace(stringTable[67], stringTable[49]);
                    logVariant = maybeVariant;
                }
                // If replace changes nothing, the second lookup repeats the same name and fails
                // the same way.
                if (maybeVariant != null) {
                    try {
                        method = testSuite.getClass().getMethod(maybeVariant, new Class[0]);
                        variantName = maybeVariant;
                    } catch (NoSuchMethodException ex2) {
                        method = null;
                    }
                }
                // Reached when no rewrite applied or the rewritten name also had no method;
                // baseline() runs and null is returned, and a RuntimeException from baseline()
                // here is caught by the outer handler and returned instead.
                if (method == null) {
                    Logger.error(logTag, stringTable[55] + logVariant + stringTable[71] + testName
                            + stringTable[42]);
                    // Fall back to baseline.
                    variantName = stringTable[54];
                    testSuite.baseline();
                    return null;
                }
            }

            try {
                // Ensure method is appropriate.

                if (variant != null) {
                    // Logged only for a real variant, not when the default method runs.
                    Logger.info(logTag, stringTable[58] + testName
                            + stringTable[52]
                            + variantName +
                            stringTable[50]);
                }

                // Any declared type that is not a RuntimeException subclass, such as IOException,
                // Exception or an Error subclass, rejects the method before it runs; baseline runs
                // instead and no participation is recorded.
                for (Class<?> c : method.getExceptionTypes()) {
                    if (!RuntimeException.class.isAssignableFrom(c)) {
                        Logger.error(logTag, stringTable[57] + variantName
                                + stringTable[44] + testName
                                + stringTable[66]);
                        // Fall back to baseline.
                        variantName = stringTable[45];
                        testSuite.baseline();
                        return null;
                    }
                    if (flag != 0) {
                        break;
                    }
                }

                // Participate in the experiment.
                if (variant != null && store != null) {
                    // Participation is recorded before the method is invoked, so it counts even
                    // when the method then throws; the key joins a fixed prefix, a null middle
                    // part and the test name.
                    store.participate(StringUtil.joinKey(stringTable[53], null, testName));
                }

                // Execute the method.
                method.invoke(testSuite);

            } catch (IllegalAccessException ex) {
                // invoke fails this way when the method is reachable by getMethod but not callable
                // from here, for example when the suite's own class is not public; the baseline is
                // run as the fallback.
                Logger.error(logTag, stringTable[60] + variantName
                        + stringTable[47] + testName
                        + stringTable[63], ex);
                // Fall back to baseline.
                variantName = stringTable[72];
                testSuite.baseline();
                return null;
            } catch (InvocationTargetException ex) {
                // The cause is what the test method threw. A RuntimeException cause is returned to
                // the caller, not rethrown; any other cause, such as an Error, is logged and null
                // is returned without running baseline.
                if (ex.getCause() instanceof RuntimeException) {
                    Logger.error(logTag, stringTable[68] + variantName
                            + stringTable[70] + testName
                            + stringTable[46],
                            ex);
                    return (RuntimeException) ex.getCause();
                } else {
                    Logger.error(logTag, stringTable[64] + variantName
                            + stringTable[69] + testName
                            + stringTable[56],
                            ex);
                    return null;
                }
            }
        } catch (RuntimeException ex) {
            // Catches RuntimeExceptions from anywhere above, including getVariantName, participate
            // and baseline() in the fallback paths, and returns them instead of throwing.
            Logger.error(logTag, stringTable[48] + variantName + stringTable[51] + testName + stringTable[59], ex);
            return ex;
        }
        // Normal completion of the chosen method.
        return null;
    }

    /**
     * Responsible for executing an appropriate variant of an experiment.
     *
     * @param testName Test name in question.
     * @param testSuite The test suite instance.
     * @return the RuntimeException thrown while running the test, or null
     */
    public RuntimeException runTestByName(String testName, ApptimizeTest testSuite) {
        // Stays null unless the store holds an OverrideVariant for this test, in which case
        // invokeTestMethod runs the default method name.
        OverrideVariant overrideVariant = null;

        // resolve the variant
        try {
            // The lookup key is a fixed prefix, a null middle part and the test name.
            String key = StringUtil.joinKey(stringTable[28], null, testName);
            ExperimentEntry entry = store.getVariant(key);
            // A null entry and any entry that is not an OverrideVariant both leave overrideVariant
            // null, so the default method runs; only the log message and level differ.
            if (entry == null) {
                Logger.debug(logTag, stringTable[30] + testName + stringTable[27]);
                if (Environment2.branchFlag != 0) {
                    Logger.info(logTag, stringTable[26] + testName + stringTable[29]);
                }
            } else if (entry instanceof OverrideVariant) {
                overrideVariant = (OverrideVariant) entry;
            } else {
                Logger.info(logTag, stringTable[26] + testName + stringTable[29]);
            }
        } catch (Exception ex) {
            // Any exception from building the key or looking it up skips reflection entirely:
            // baseline() runs directly, and a RuntimeException from baseline() is returned rather
            // than thrown.
            Logger.info(logTag, stringTable[25], ex);
            try {
                // Fall back to baseline.
                testSuite.baseline();
                return null;
            } catch (RuntimeException rex) {
				return rex;
            }
        }
        // Passes this instance's store so that a chosen variant records participation.
        return invokeTestMethod(testSuite, overrideVariant, testName, this.store);

    }

    /**
     * Accesses the experiment store.
     *
     * @return An ExperimentManager that stores test and variant info.
     */
    public ExperimentManager getStore() {
        return store;
    }

    /**
     * Accesses the Apptimize connection dispatcher.
     *
     * @return An ApptimizeConnection dispatcher, possibly null.
     */
    public ApptimizeConnection getDispatcher() {
        return dispatcher;
    }

    /**
     * Accesses the runtime state.
     *
     * @return The RuntimeState held by the runtime environment.
     */
    public RuntimeState getRuntimeState() {
        return runtime.getRuntimeState();
    }

    /**
     * Forwards only the event name, with no properties attached.
     */
    public void logEvent(String name) {
        store.trackEvent(name);
    }

    /**
     * logMetric, logMetricValue and logEvent each reach a different store method: recordValue,
     * recordMetric and trackEvent.
     */
    public void logMetric(String name, double value) {
        store.recordValue(name, value);
    }

    /**
     * Logs a metric value.
     *
     * @param name the name of the metric.
     * @param value the value of the metric, required.
     */
    public void logMetricValue(String name, double value) {
        store.recordMetric(name, value);
    }

    public void logEventWithProperties(String eventName, EventType eventType, Map<String, Object> properties) {
        // The caller's map is copied first, so later changes to it don't reach the store; a null
        // map makes the HashMap constructor throw NullPointerException.
        HashMap<String, Object> map = new HashMap<String, Object>(properties);
        store.logEvent(eventName, eventType, map);
    }

    /**
     * Retrieves the value of a variable within the appropriate test. The default value is
     * returned when the variable is unknown or its stored type does not match.
     *
     * @param variable The variable that has a getter used to determine the type and default value.
     * @param <T>      Any type that the variable supports.
     * @return The appropriate value of the test for this user.
     */
    public <T> T getVariableValue(ApptimizeVar<T> variable) {
        // The default is computed before the lookup so that every failure path can return it.
        T defaultValue = VariableUtils.getDefaultValue(variable);

        String key = VariableUtils.getKey(variable);
        // check to see if this key exists in the settings
        ExperimentEntry entry = store.getVariant(key);
        T valueToReturn;
        // The checks run in order: missing entry, type name, then nested type; only an entry
        // passing all of them is counted as participation.
        if (entry == null) {
            Logger.debug(logTag, stringTable[8] + StringUtil.quoted(key) + stringTable[4]);
            valueToReturn = defaultValue;
        } else if (!entry.getType().equals(VariableUtils.getType(variable))) {
            // the setting exists, but it is of the wrong type, which is reported
            Logger.error(logTag, stringTable[6] + StringUtil.quoted(key) + stringTable[14] + entry.getType() + stringTable[10]);
            // Each of the three mismatch paths logs an error and tracks TYPE_MISMATCH once in the
            // runtime's error tracker before returning the default.
            runtime.getErrorTracker().track(EventType2.TYPE_MISMATCH);
            valueToReturn = defaultValue;

        } else {
            String nestedType = VariableUtils.getNestedType(variable);
            // A nested type can only be read from a ValueEntry, so any other entry kind is
            // rejected when the variable expects one; with no nested type neither nested check
            // runs.
            if (nestedType != null && !(entry instanceof ValueEntry)) {
                // the variable expects a nested type, but the entry carries none
                Logger.error(logTag, stringTable[9] + StringUtil.quoted(key) + stringTable[3]);
                runtime.getErrorTracker().track(EventType2.TYPE_MISMATCH);
                valueToReturn = defaultValue;

            } else if (nestedType != null && !nestedType.equals(((ValueEntry) entry).getNestedType())) {
                // the entry's nested type differs from the one the variable expects
                String toType = ((ValueEntry) entry).getNestedType();
                Logger.error(logTag, stringTable[11] + StringUtil.quoted(key) + stringTable[13] + toType + stringTable[7]);
                runtime.getErrorTracker().track(EventType2.TYPE_MISMATCH);
                valueToReturn = defaultValue;

            } else {
                // Participation is recorded once every check has passed, even when the entry then
                // says to use the default value.
                store.participate(key);
                // The cast below is unchecked, so the stored value's class is not verified here;
                // it relies on the type-name check above.
                if (entry.usesDefault()) {
                    valueToReturn = defaultValue;
                    if (Environment2.branchFlag != 0) {
                        valueToReturn = (T) entry.getValue();
                    }
                } else {
                    valueToReturn = (T) entry.getValue();
                }
                // Logs the value actually returned, whether default or stored.
                Logger.info(logTag, stringTable[5] + StringUtil.quoted(key) + stringTable[12] + valueToReturn + "");
            }
        }
        return valueToReturn;
    }

    /**
     * Each attribute-changing method writes to the store first and only then asks an existing
     * dispatcher to send attribute keys, so the send happens after the store holds the change.
     */
    public void setAttributes(Map<String, Object> attributes) {
        store.setAttributes(attributes);
        ApptimizeConnection connection = getDispatcher();
        if (connection != null) {
            connection.sendAttributeKeys();
        }
    }

    public void setAttribute(Scope scope, String attribute, Object value) {
        store.putSetting(scope, attribute, value);
        ApptimizeConnection connection = getDispatcher();
        if (connection != null) {
            connection.sendAttributeKeys();
        }
    }

    public void setScopedAttributes(Scope scope, Map<String, Object> attributes) {
        store.setSettings(scope, attributes);
        ApptimizeConnection connection = getDispatcher();
        if (connection != null) {
            connection.sendAttributeKeys();
        }
    }

    /**
     * Clears the settings of the given scope, then notifies the dispatcher the same way as the
     * setters.
     */
    public void resetScope(Scope scope) {
        store.clearSetting(scope);
        ApptimizeConnection connection = getDispatcher();
        if (connection != null) {
            connection.sendAttributeKeys();
        }
    }

    public Map<String, Object> getScopeValues(Scope scope) {
        return store.getSettingsMap(scope);
    }

    public Object getAttribute(String attribute) {
        // Reads from Scope.DEFAULT; other scopes go through getScopedAttribute.
        return getScopedAttribute(Scope.DEFAULT, attribute);
    }

    public Object getScopedAttribute(Scope scope, String attribute) {
        return store.getSetting(scope, attribute);
    }

    public Map<String, ApptimizeTestInfo> getTestInfos() {
        return store.getTestInfo();
    }

    /**
     * @return A map of instant update and winner details, keyed by string.
     */
    public Map<String, ApptimizeInstantUpdateOrWinnerInfo> getInstantUpdateInfos() {
        return store.getWinnerInfo();
    }

    /**
     * @return A map of test entries, keyed by number.
     */
    public Map<Long, Map<String, Object>> getHistory() {
        return store.getTestsSnapshot();
    }

    /**
     * Sets a user identifier.
     *
     * @param userId The unique user identifier.  Pass null to clear the stored value.
     */
    public void setUserIdentifier(String userId) {
        // A null id is recorded in the breadcrumb with a fixed table string in its place instead
        // of the text null.
        Breadcrumbs.add(stringTable[15] + (userId == null ? stringTable[16] : userId));
        // The id is saved with the context, then given to the store, then sent by the dispatcher
        // if present; null follows the same path so that every copy is cleared.
        AppUtils.saveToken(context, userId);
        store.setUserId(userId);
        ApptimizeConnection connection = getDispatcher();
        if (connection != null) {
            connection.sendUserId(userId);
        }
    }

    public String getUserKey() {
        // User key comes from the store's user id, which setUserIdentifier sets.
        return store.getUserId();
    }

    public String getDeviceKey() {
        // Device key comes from the store's anonymous id, not from the user id.
        return store.getAnonymousUserId();
    }

    public void addExperimentRunListener(Apptimize.OnExperimentRunListener listener) {
        store.setExperimentRunListener(listener);
    }

    public void addTestRunListener(Apptimize.OnTestRunListener listener) {
        store.setTestRunListener(listener);
    }

    public void addEnrollmentListener(Apptimize.OnTestEnrollmentChangedListener listener) {
        store.setEnrollmentListener(listener);
    }

    public void addExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        store.addProcessedListener(listener);
    }

    public void removeExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        store.removeProcessedListener(listener);
    }

    // ------------------------------------------------------------------------
    // Properties / configuration translation helpers
    // ------------------------------------------------------------------------

    /**
     * Validates user-configured Apptimize properties, ensuring that all config
     * keys are legitimate.
     *
     * @throws SdkException if properties are illegal or malformed
     */
    public static void validateProperties(Properties properties) throws SdkException {
        int flag = Environment2.branchFlag;
        // propertyNames also yields keys from the Properties defaults chain, so default entries
        // must be valid keys too.
        Enumeration<?> e = properties.propertyNames();
        while (e.hasMoreElements()) {
            String key = (String)e.nextElement();
            // getProperty returns null for a value that is not a String, so such an entry is
            // rejected just like an unknown key.
            String value = properties.getProperty(key);

            if (value == null || !validKeys.contains(key)) {
                // Throws on the first bad key; entries already visited keep their trimmed values,
                // so the Properties object can be left partly changed.
                throw new SdkException(stringTable[32] + key);
            }

            // Normalise whitespace.
            properties.setProperty(key, value.trim());
            if (flag != 0) {
                break;
            }
        }
    }

    /**
     * Resolves the mode from the properties.
     */
    public static String resolveMode(Properties properties) throws SdkException {
        // Two keys are involved: one whose presence is tested and one whose value is returned,
        // from different table entries. If the tested key is present, that value is returned raw
        // and unmapped; otherwise the mapped lookup decides.
        if (properties.containsKey(stringTable[2])) {
            return properties.getProperty(stringTable[0]);
        }
        return resolveMapped(properties, stringTable[1], modeMap);
    }

    /**
     * Resolves the level from the properties.
     */
    public static String resolveLevel(Properties properties) throws SdkException {
        // Same shape as resolveMode: a present override key short-circuits the mapped lookup
        // through levelMap.
        if (properties.containsKey(stringTable[38])) {
            return properties.getProperty(stringTable[37]);
        }
        else {
            return resolveMapped(properties, stringTable[36], levelMap);
        }
    }

    /**
     * Resolves the kind from the properties.
     */
    public static String resolveKind(Properties properties) throws SdkException {
        // Same shape as resolveMode, falling back to a lookup through kindMap.
        if (properties.containsKey(stringTable[33])) {
            return properties.getProperty(stringTable[35]);
        }
        else {
            return resolveMapped(properties, stringTable[34], kindMap);
        }
    }

    private static String resolveMapped(Properties properties,
                                        String key,
                                        Map<String, String> map) throws SdkException {
        // An absent key gives null, so callers can tell "not configured" from an error. A present
        // value must match a map key exactly and case-sensitively; with a map {A→x}, the value A
        // yields x, while a throws SdkException naming the key and the value.
        if (properties.containsKey(key)) {
            String modeName = properties.getProperty(key);
            if (!map.containsKey(modeName)) {
                throw new SdkException(stringTable[22] + key + stringTable[21] + modeName);
            }
            return map.get(modeName);
        }
        return null;
    }

    /**
     * Retrieves the polling interval (in milliseconds).  Returns null when no
     * level is configured, so invalid values are not reported then.  Values
     * below 3000 are raised to 3000.
     */
    public static Long getPollInterval(Properties properties) throws SdkException {
        // The level only gates the interval: with no level the interval property is never read,
        // even if malformed, and resolveLevel may itself throw SdkException for an unknown level
        // name.
        String level = resolveLevel(properties);
        if (level == null) {
            return null;
        } else {
            String pollInterval = properties.getProperty(stringTable[39]);
            if (pollInterval != null) {
                try {
                    // parseLong accepts an optional sign but no surrounding spaces, which
                    // validateProperties trims away; for example 500 becomes 3000 with a warning,
                    // 5000 stays 5000, -1 becomes 3000, and abc throws SdkException.
                    Long interval = Long.parseLong(pollInterval);
                    if (interval != null) {
                        if (interval.longValue() < 3000) {
                            Logger.warn(logTag, stringTable[40]);
                            interval = 3000L;
                        }
                    }
                    return interval;
                } catch (NumberFormatException ex) {
                    throw new SdkException(stringTable[41]);
                }
            }
        }
        // Level configured but no interval property set.
        return null;
    }

    /**
     * Retrieves the background polling interval (in milliseconds).  Returns null
     * when no level is configured, so invalid values are not reported then.
     * Values below 3000 are raised to 3000.
     */
    public static Long getBackgroundPollInterval(Properties properties) throws SdkException {
        // Same gating and clamping as getPollInterval, but it reads a different property key and
        // uses its own warning and error text.
        String level = resolveLevel(properties);
        if (level == null) {
            return null;
        } else {
            String pollInterval = properties.getProperty(stringTable[19]);
            if (pollInterval != null) {
                try {
                    Long interval = Long.parseLong(pollInterval);
                    if (interval != null) {
                        if (interval.longValue() < 3000) {
                            Logger.warn(logTag, stringTable[18]);
                            interval = 3000L;
                        }
                    }
                    return interval;
                } catch (NumberFormatException ex) {
                    throw new SdkException(stringTable[20]);
                }
            }
        }
        return null;
    }

    /**
     * Retrieve whether debug logging is enabled.
     */
    public static Boolean getDebugFlag(Properties properties) {
        // Boolean.valueOf gives true only for true in any letter case; yes or 1 give false. Null
        // means the property is absent.
        String debugStr = properties.getProperty(stringTable[31]);
        if (debugStr != null) {
            return Boolean.valueOf(debugStr);
        } else {
            return null;
        }
    }

    public static String readAppKey(Properties properties) {
        return properties.getProperty(stringTable[17]);
    }

    public static boolean isOfflineMode(Properties properties) {
        String value = properties.getProperty(stringTable[24]);
        // An absent value, or any text other than true ignoring case, gives false.
        return value != null ? Boolean.valueOf(value) : false;
    }

    public static boolean isSandboxMode(Properties properties) {
        // Same rule as isOfflineMode, applied to a different key.
        String value = properties.getProperty(stringTable[23]);
        return value != null ? Boolean.valueOf(value) : false;
    }

    /**
     * Initializes the SDK with this wrapper's components.
     */
    public void initialize() {
        // Uses the storages, context and runtime given at construction.
        initializeSdk(this.primaryStorage, this.secondaryStorage, this.context, this.runtime);
    }

    /**
     * All the setup for initializing the sdk
     */
    public static void initializeSdk(ApiConfig primaryStorage, ApiConfig secondaryStorage, Context context, Environment2 runtime) {

        // Both storage databases are flushed before PersistentStore is reset; stale settings files
        // are cleaned next, and the image cache directory is deleted last.
        flushStorages(primaryStorage, secondaryStorage);
        PersistentStore.getInstance().reset(context);

        SettingsCache.cleanStaleFiles(context, runtime);

        Utils.deleteRecursively(ImageFetcher.getCacheDir(context));
    }

    public static void flushStorages(ApiConfig primaryStorage, ApiConfig secondaryStorage) {
        // allowThreadDiskWrites lets the flushes write on the calling thread and returns the
        // previous policy, which the finally block restores even if a flush throws; a throwing
        // primary flush skips the secondary one.
        StrictMode.ThreadPolicy oldNetworkPolicy = StrictMode.allowThreadDiskWrites();
        try {
            primaryStorage.getDatabase().flush();
            secondaryStorage.getDatabase().flush();
        } finally {
            StrictMode.setThreadPolicy(oldNetworkPolicy);
        }
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public ApptimizeOptions getOptions() {
        return options;
    }

    public Properties getProperties() {
        return properties;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean getDeveloperModeSetting() {
        return enabled;
    }

    /** Stops the SDK's work: events, uploads and fetches. */
    public void shutdown() {
        store.shutdownManager();
    }

    /** The value of each variable that the user's variants set, by key. */
    public Map<String, Object> getVariables() {
        // A fresh map on each call, so changes to it don't reach the store.
        Map<String, Object> values = new HashMap<>();
        // Without a current snapshot the result is an empty map, never null.
        ExperimentSnapshot snapshot = store.getCurrentSnapshot();
        if (snapshot != null) {
            // Each enrolled key is looked up again through getVariant; keys with no entry or whose
            // entry uses the default are left out of the result.
            for (String key : snapshot.getEnrolledVariants().keySet()) {
                ExperimentEntry entry = store.getVariant(key);
                if (entry != null && !entry.usesDefault()) {
                    values.put(key, entry.getValue());
                }
            }
        }
        return values;
    }

    // ------------------------------------------------------------------------
    // Helper methods
    // ------------------------------------------------------------------------

    public RuntimeException runTest(ApptimizeTest testSuite, String testName, String variantName) {
        // Builds the variant directly instead of asking the store as runTestByName does, so the
        // named variant's method is tried and participation is recorded.
        OverrideVariant overrideVariant = new OverrideVariant(testName, variantName, false, null, null);
        return invokeTestMethod(testSuite, overrideVariant, testName, this.store);
    }

    /**
     * Ten keys built by decodeString plus the two URL keys from ApiSettings; duplicates collapse
     * in the set, and the unmodifiable wrapper keeps validKeys fixed after class load.
     */
    private static Set<String> createValidKeys() {
        Set<String> keys = new HashSet<>();
        keys.add(decodeString(xorFirstChar("")));
        keys.add(decodeString(xorFirstChar("")));
        keys.add(decodeString(xorFirstChar("")));
        keys.add(decodeString(xorFirstChar("")));
        keys.add(decodeString(xorFirstChar("")));
        keys.add(decodeString(xorFirstChar("")));
        keys.add(decodeString(xorFirstChar("")));
        keys.add(decodeString(xorFirstChar("")));
        keys.add(decodeString(xorFirstChar("")));
        keys.add(decodeString(xorFirstChar("")));
        keys.add(ApiSettings.URL_KEY);
        keys.add(ApiSettings.DASHBOARD_URL_KEY);
        return Collections.unmodifiableSet(keys);
    }

    /**
     * Two name-to-value pairs; if both keys were equal, the later put would win. The wrapper keeps
     * modeMap read-only.
     */
    private static Map<String, String> createModeMap() {
        Map<String, String> map = new HashMap<>();
        map.put(decodeString(xorFirstChar("")), decodeString(xorFirstChar("")));
        map.put(decodeString(xorFirstChar("")), decodeString(xorFirstChar("")));

        return Collections.unmodifiableMap(map);
    }

    /**
     * Built the same way as createModeMap, for levelMap.
     */
    private static Map<String, String> createLevelMap() {
        Map<String, String> map = new HashMap<>();
        map.put(decodeString(xorFirstChar("")), decodeString(xorFirstChar("")));
        map.put(decodeString(xorFirstChar("")), decodeString(xorFirstChar("")));

        return Collections.unmodifiableMap(map);
    }

    /**
     * Built the same way as createModeMap, for kindMap.
     */
    private static Map<String, String> createKindMap() {
        Map<String, String> map = new HashMap<>();
        map.put(decodeString(xorFirstChar("")), decodeString(xorFirstChar("")));
        map.put(decodeString(xorFirstChar("")), decodeString(xorFirstChar("")));

        return Collections.unmodifiableMap(map);
    }

    private static String[] decodeStringTable() {
        // The size must cover the highest index used anywhere, 73.
        String[] strings = new String[74];

        strings[0] = decodeString(xorFirstChar(""));
        strings[1] = decodeString(xorFirstChar(""));
        strings[2] = decodeString(xorFirstChar(""));
        strings[3] = decodeString(xorFirstChar(""));
        strings[4] = decodeString(xorFirstChar(""));
        strings[5] = decodeString(xorFirstChar(""));
        strings[6] = decodeString(xorFirstChar(""));
        strings[7] = decodeString(xorFirstChar(""));
        strings[8] = decodeString(xorFirstChar(""));
        strings[9] = decodeString(xorFirstChar(""));
        strings[10] = decodeString(xorFirstChar(""));
        strings[11] = decodeString(xorFirstChar(""));
        strings[12] = decodeString(xorFirstChar(""));
        strings[13] = decodeString(xorFirstChar(""));
        strings[14] = decodeString(xorFirstChar(""));
        strings[15] = decodeString(xorFirstChar(""));
        strings[16] = decodeString(xorFirstChar(""));
        strings[17] = decodeString(xorFirstChar(""));
        strings[18] = decodeString(xorFirstChar(""));
        strings[19] = decodeString(xorFirstChar(""));
        strings[20] = decodeString(xorFirstChar(""));
        strings[21] = decodeString(xorFirstChar(""));
        strings[22] = decodeString(xorFirstChar(""));
        strings[23] = decodeString(xorFirstChar(""));
        strings[24] = decodeString(xorFirstChar(""));
        strings[25] = decodeString(xorFirstChar(""));
        strings[26] = decodeString(xorFirstChar(""));
        strings[27] = decodeString(xorFirstChar(""));
        strings[28] = decodeString(xorFirstChar(""));
        strings[29] = decodeString(xorFirstChar(""));
        strings[30] = decodeString(xorFirstChar(""));
        strings[31] = decodeString(xorFirstChar(""));
        strings[32] = decodeString(xorFirstChar(""));
        strings[33] = decodeString(xorFirstChar(""));
        strings[34] = decodeString(xorFirstChar(""));
        strings[35] = decodeString(xorFirstChar(""));
        strings[36] = decodeString(xorFirstChar(""));
        strings[37] = decodeString(xorFirstChar(""));
        strings[38] = decodeString(xorFirstChar(""));
        strings[39] = decodeString(xorFirstChar(""));
        strings[40] = decodeString(xorFirstChar(""));
        strings[41] = decodeString(xorFirstChar(""));
        strings[42] = decodeString(xorFirstChar(""));
        strings[43] = decodeString(xorFirstChar(""));
        strings[44] = decodeString(xorFirstChar(""));
        strings[45] = decodeString(xorFirstChar(""));
        strings[46] = decodeString(xorFirstChar(""));
        strings[47] = decodeString(xorFirstChar(""));
        strings[48] = decodeString(xorFirstChar(""));
        strings[49] = decodeString(xorFirstChar(""));
        strings[50] = decodeString(xorFirstChar(""));
        strings[51] = decodeString(xorFirstChar(""));
        strings[52] = decodeString(xorFirstChar(""));
        strings[53] = decodeString(xorFirstChar(""));
        strings[54] = decodeString(xorFirstChar(""));
        strings[55] = decodeString(xorFirstChar(""));
        strings[56] = decodeString(xorFirstChar(""));
        strings[57] = decodeString(xorFirstChar(""));
        strings[58] = decodeString(xorFirstChar(""));
        strings[59] = decodeString(xorFirstChar(""));
        strings[60] = decodeString(xorFirstChar(""));
        strings[61] = decodeString(xorFirstChar(""));
        strings[62] = decodeString(xorFirstChar(""));
        strings[63] = decodeString(xorFirstChar(""));
        strings[64] = decodeString(xorFirstChar(""));
        strings[65] = decodeString(xorFirstChar(""));
        strings[66] = decodeString(xorFirstChar(""));
        strings[67] = decodeString(xorFirstChar(""));
        strings[68] = decodeString(xorFirstChar(""));
        strings[69] = decodeString(xorFirstChar(""));
        strings[70] = decodeString(xorFirstChar(""));
        strings[71] = decodeString(xorFirstChar(""));
        strings[72] = decodeString(xorFirstChar(""));
        strings[73] = decodeString(xorFirstChar(""));

        // Every slot from 0 to 73 is filled, so no lookup in this class reads a null entry.
        return strings;
    }

    /**
     * Converts an embedded string to chars; a single-char string gets its char
     * XOR-ed with 0x27.
     */
    private static char[] xorFirstChar(String s) {
        // toCharArray returns a new array, which decodeString then changes in place. Only a
        // one-char input is altered first: a lone char c becomes c^0x27, and since decodeString
        // XORs position 0 with 32, the net key for that char is 0x27^32 = 7.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x27;
        }
        return chars;
    }

    /**
     * Reverses the XOR obfuscation of an embedded string, using a key that
     * cycles with the char position.
     */
    private static String decodeString(char[] cbuf) {
        // The key depends only on the position mod 5: 32, 77, 50, 69 and 39 for positions 0 to 4,
        // then repeating, so position 7 uses 50. XOR is its own inverse, so applying the same keys
        // twice gives back the input.
        for (int i = 0; i < cbuf.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 39;
                    break;
            }
            cbuf[i] = (char) (cbuf[i] ^ key);
        }
        // intern() returns the pooled instance, so equal results share one String object.
        return new String(cbuf).intern();
    }
}
