/*
 * Performs first-time SDK startup from the InitTask's context and properties. It validates the
 * properties, picks the app key and initialises the PersistentStore. It then builds the settings
 * cache, GUID, developer-mode check, ResourceCache and ApiClient, and passes them to
 * Apptimize.setup. An SdkException stops the sequence at that point and is logged, leaving the
 * later steps undone.
 */
package com.apptimize;

import android.content.Context;

import java.security.SecureRandom;
import java.util.Properties;

/** The first start: reads the app key and the server from the properties and sets the SDK up. */
final class InitStep extends Task {
    final InitTask owner;

    InitStep(InitTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Context context = owner.context;
        Properties properties = owner.configurableProperties;
        Environment2 environment = Apptimize.environment;
        try {
            ApptimizeInternal.validateProperties(properties);
            String appKey = ApptimizeInternal.readAppKey(properties);
            // When the properties carry no app key, the key already held in Apptimize.appKey is
            // used.
            if (appKey == null) {
                appKey = Apptimize.appKey;
            }
            PersistentStore.init(environment);
            PersistentStore.getInstance().initStorage(context);
            Apptimize.logger = new SettingsCache(context, environment, false, true);
            String guid = SdkUtils.getGuid(context, environment);
            DeveloperModeChecker developerModeChecker = new DeveloperModeChecker(AppUtils.isDebuggable(context, environment));
            ApiSettings apiSettings = ApiSettings.fromProperties(properties);
            // Assigned before submitGuid runs and before the ApiClient is built; the ApiClient
            // receives this same instance.
            Apptimize.resourceCache = new ResourceCache(context, apiSettings);
            Apptimize.submitGuid(context, guid, developerModeChecker.isEnabled());
            ClientIdentity clientIdentity = new ClientIdentity(SdkUtils.getClientName(), SdkUtils.getClientVersion());
            ApiClient apiClient = new ApiClient(apiSettings, new SecureRandom(), clientIdentity, appKey, environment, Apptimize.resourceCache);
            SdkParametersManager sdkParametersManager = new SdkParametersManager(environment, SdkConfig.fromProperties(properties));
            Apptimize.setup(context, appKey, guid, apiClient, developerModeChecker, new ApptimizeOptions(), properties, sdkParametersManager);
        } catch (SdkException e) {
            Logger.error(Apptimize.LOG_TAG, e.getMessage(), e);
        }
    }
}
