/*
 * Passes network events to a Transport. Connect, close and failure go to instance handlers. Text,
 * binary and error go to static Transport helpers that take the owner as an argument.
 */
package com.apptimize;

class TransportCallbacks implements NetworkListener2 {
    final Transport owner;

    TransportCallbacks(Transport owner) {
        this.owner = owner;
    }

    @Override
    public void onConnected() {
        owner.handleConnected();
    }

    @Override
    public void onText(String data) {
        Transport.handleText(owner, data);
    }

    @Override
    public void onBinary(byte[] bytes) {
        Transport.handleBinary(owner, bytes);
    }

    @Override
    public void onClose(int code, String reason) {
        owner.handleClosed(reason);
    }

    @Override
    public void onError(Exception error) {
        // The error is reported before handleFailure runs.
        Transport.handleError(owner, error);
        owner.handleFailure();
    }
}
