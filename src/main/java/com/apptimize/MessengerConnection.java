/*
 * Android ServiceConnection for a ServiceBinder. On connect, it wraps the returned IBinder in a
 * Messenger, stores it on the owner, and then notifies the owner. On disconnect, it logs the
 * component name and notifies the owner.
 */
package com.apptimize;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

class MessengerConnection implements ServiceConnection {
    final ServiceBinder owner;
    private static final String logTag = decode("");

    // Reverses the string obfuscation: each char is XORed with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 103;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    MessengerConnection(ServiceBinder owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The messenger is stored before onConnected so the owner can already use it inside that
        // callback.
        owner.messenger = new Messenger(service);
        owner.onConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Android calls this when the connection is lost, usually because the service's process
        // died. The binding is kept and may reconnect later, and the stored messenger is not
        // cleared here.
        Logger.info(ServiceBinder.TAG, logTag + className);
        owner.onDisconnected();
    }

}
