/*
 * Handler bound to the given Looper that wraps each message, together with itself, in a
 * ServiceMessageTask and runs it through ThreadUtils under the owner's tag.
 */
package com.apptimize;

class ServiceMessageHandler extends android.os.Handler {
    final ServiceMessageOwner owner;

    ServiceMessageHandler(ServiceMessageOwner owner, android.os.Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(final android.os.Message msg) {
        ThreadUtils.run(ServiceMessageOwner.TAG, new ServiceMessageTask(this, msg));
    }
}
