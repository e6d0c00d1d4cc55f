/*
 * Task that passes one message to its handler owner's handle method when the task runs.
 */
package com.apptimize;

import android.os.Message;

class ViewMessageTask extends Task {
    final ViewMessageHandler handler;
    final Message message;

    ViewMessageTask(ViewMessageHandler handler, Message message) {
        this.handler = handler;
        this.message = message;
    }

    public void run() {
        handler.owner.handle(message);
    }
}
