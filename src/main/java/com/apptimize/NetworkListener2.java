package com.apptimize;

/** What the socket reports to the transport. */
interface NetworkListener2 {
    void onConnected();

    void onText(String data);

    void onBinary(byte[] bytes);

    void onClose(int code, String reason);

    void onError(Exception error);
}
