/*
 * Bundles what an initialization needs: app key, Android context, configurable properties,
 * options, API client, guid, SDK parameters manager and developer-mode checker. Running it
 * dispatches an InitializeStep built around this task onto the dispatcher's setup queue.
 */
package com.apptimize;

import android.content.Context;

import java.util.Properties;

final class InitializeTask extends Task
{
    final ApiClient apiClient;
    final String appKey;
    final Context context;
    final String guid;
    final DeveloperModeChecker developerModeChecker;
    final ApptimizeOptions options;
    final SdkParametersManager sdkParametersManager;
    final Properties configurableProperties;

    /**
     * The properties argument is stored as configurableProperties. Note that the constructor's
     * parameter order differs from the field order.
     */
    InitializeTask(String appKey, Context context, Properties properties, ApptimizeOptions options, ApiClient apiClient, String guid, SdkParametersManager sdkParametersManager, DeveloperModeChecker developerModeChecker)
    {
        this.appKey = appKey;
        this.context = context;
        configurableProperties = properties;
        this.options = options;
        this.apiClient = apiClient;
        this.guid = guid;
        this.sdkParametersManager = sdkParametersManager;
        this.developerModeChecker = developerModeChecker;
    }

    /**
     * Runs on whatever thread executes the task and only enqueues; the actual work happens in
     * InitializeStep.
     */
    @Override public void run()
    {
        Dispatcher.dispatchSetupTask(new InitializeStep(this));
    }
}
