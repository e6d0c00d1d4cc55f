package com.apptimize;

/**
 * Stand-in for the SDK's native library, a device part that can't be had here: it holds what
 * NativeInitTask hands to the native initializer and the result it gives back.
 */
class NativeBridge {

    static final String LOG_TAG = NativeBridge.class.getSimpleName();
    static volatile Integer initResult;

    final Object nativeContext;
    final Environment2 services;

    NativeBridge(Object nativeContext, Environment2 services) {
        this.nativeContext = nativeContext;
        this.services = services;
    }
}
