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
        long l = Apptimize.environment.getTimeSource().now();
        Dispatcher.dispatchSetupTask(new WaitForMetadataTask(this, l));
    }
}
