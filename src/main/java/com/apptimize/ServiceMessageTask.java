/*
 * Wraps one service message so it can run later as a task; run passes it to the handler's owner,
 * which parses and dispatches it.
 */
package com.apptimize;

import android.os.Message;

class ServiceMessageTask extends Task {
    final ServiceMessageHandler handler;
    final Message message;

    ServiceMessageTask(ServiceMessageHandler handler, Message message) {
        this.handler = handler;
        this.message = message;
    }

    public void run() {
        handler.owner.handle(message);
    }
}
