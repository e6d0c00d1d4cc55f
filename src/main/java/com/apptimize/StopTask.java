/*
 * Holds options and a wait reason. Running it reads the environment clock and dispatches a
 * WaitForMetadataTask carrying this task and that start time to the setup queue.
 */
package com.apptimize;

final class StopTask extends Task
{
    final ApptimizeOptions options;
    final WaitReason reason;

    StopTask(ApptimizeOptions options, WaitReason reason) {
        this.options = options;
        this.reason = reason;
    }

    @Override
    public void run()
    {
        Dispatcher.dispatchSetupTask(new WaitForMetadataTask(this, Apptimize.environment.getTimeSource().now()));
    }
}
