/*
 * Tears down the running internal instance and, when the request asks for it, rebuilds the whole
 * SDK setup. The rebuild uses the old instance's context, app key, properties, developer-mode
 * setting and options. Shared Apptimize state (variables and pendingSetup) is reset first, on
 * every run. A static block prepares the debug message and the failure log message.
 */
package com.apptimize;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Properties;

class SetupTask extends Task
{

    private static final String messages[] = new String[2];

    // Decodes the obfuscated message table
    static {
        // Each encoded string is transformed on its own, with keys cycling by character position
        // mod 5.
        String[] encoded = new String[] { "", "" };
        for(int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for(int i = 0; i < chars.length; i++) {
                int key;
                switch(i % 5) {
                    case 0:
                        key = 59;
                        break;
                    case 1:
                        key = 104;
                        break;
                    case 2:
                        key = 104;
                        break;
                    case 3:
                        key = 25;
                        break;
                    default:
                        key = 70;
                        break;
                }
                chars[i] = (char)(chars[i] ^ key);
            }
            messages[n] = new String(chars).intern();
        }
    }

    final SetupRequest owner;

    SetupTask(SetupRequest setup)
    {
        owner = setup;
    }

    @Override
    public void run()
    {
        String appKey;
        Context context;
        // Logs whether this run will set up again after shutting down.
        Logger.debug(Apptimize.LOG_TAG, (new StringBuilder()).append(messages[1]).append(owner.setupAgain).toString());
        // Reset before the null check, so variables and pendingSetup are cleared even when there
        // is no internal instance to shut down.
        Apptimize.variables = new HashMap();
        Apptimize.pendingSetup = null;
        if(Apptimize.internal == null)
            return;
        // Context and app key are read before shutdown and reused for the new setup.
        context = Apptimize.internal.getContext();
        appKey = Apptimize.internal.getAppKey();
        Apptimize.internal.shutdown();
        // A false setupAgain makes this a pure shutdown.
        if(!owner.setupAgain)
            return;

        // The rebuild order matters. Properties and the developer-mode setting come from the old
        // instance. The guid is submitted before the API client and parameters manager are built
        // from the same properties. Apptimize.setup runs last with all of them.
        try {
            Properties properties = Apptimize.internal.getProperties();
            String guid = SdkUtils.getGuid(context, Apptimize.environment);
            DeveloperModeChecker developerModeChecker = new DeveloperModeChecker(Apptimize.internal.getDeveloperModeSetting());
            Apptimize.submitGuid(context, guid, developerModeChecker.isEnabled());
            ApiSettings apiSettings = ApiSettings.fromProperties(properties);
            ClientIdentity clientIdentity = new ClientIdentity(SdkUtils.getClientName(), SdkUtils.getClientVersion());
            ApiClient apiClient = new ApiClient(apiSettings, new SecureRandom(), clientIdentity, appKey, Apptimize.environment, Apptimize.resourceCache);
            SdkParametersManager sdkParametersManager = new SdkParametersManager(Apptimize.environment, SdkConfig.fromProperties(properties));
            Apptimize.setup(context, appKey, guid, apiClient, developerModeChecker, Apptimize.internal.getOptions(), properties, sdkParametersManager);
        }
        catch(SdkException e) {
            Log.e(Apptimize.LOG_TAG, messages[0], e);
        }
    }

}
