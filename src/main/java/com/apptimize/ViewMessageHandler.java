/*
 * Handler bound to the given Looper that wraps each message, together with itself, in a
 * ViewMessageTask and runs it through ThreadUtils under the owner's tag.
 */
package com.apptimize;

import android.os.Handler;

class ViewMessageHandler extends Handler {
    final ViewMessageOwner owner;

    ViewMessageHandler(ViewMessageOwner owner, android.os.Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(final android.os.Message msg) {
        ThreadUtils.run(ViewMessageOwner.TAG, new ViewMessageTask(this, msg));
    }
}
