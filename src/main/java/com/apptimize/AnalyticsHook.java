package com.apptimize;

/** Calls a method of an object, by name, on the SDK's thread (built by ProxyBuilder). */
class AnalyticsHook {
    static final String TAG = AnalyticsHook.class.getSimpleName();

    private final EventDispatcher proxy;

    /** The proxy runs the dispatcher's method that calls the named one. */
    AnalyticsHook(MethodDispatcher dispatcher, EventDispatcher proxy) {
        this.proxy = proxy;
    }

    void call(String name, Object... args) {
        proxy.post(name, args);
    }
}
