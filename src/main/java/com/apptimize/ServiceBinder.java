/*
 * Queues messages for a bound service and delivers them in order once a Messenger is available.
 * send always appends to the queue and drains it at once if already connected. onConnected drains
 * whatever has built up, and onDisconnected, which unbind also calls, clears the messenger so that
 * later sends wait again.
 */
package com.apptimize;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

/** Binds to a service that speaks through a Messenger; messages sent before the binding holds wait for it. */
class ServiceBinder {
    static final String TAG = ServiceBinder.class.getSimpleName();
    private final Context context;
    private final MessengerConnection connection = new MessengerConnection(this);
    private final List<Message> pending = new ArrayList<>();
    Messenger messenger;

    ServiceBinder(Context context) {
        this.context = context;
    }

    boolean bind(Intent intent) {
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    void unbind() {
        context.unbindService(connection);
        onDisconnected();
    }

    synchronized void send(Message message) {
        pending.add(message);
        if (messenger != null) {
            onConnected();
        }
    }

    synchronized void onConnected() {
        try {
            while (!pending.isEmpty()) {
                // A message leaves the queue only after a successful send, so a RemoteException
                // leaves it and every later message at the head of the queue for the next drain.
                messenger.send(pending.get(0));
                pending.remove(0);
            }
        } catch (RemoteException e) {
            Logger.warn(TAG, "", e);
        }
    }

    synchronized void onDisconnected() {
        messenger = null;
    }
}
