package com.apptimize;

import android.app.Activity;

/** Delivers foreground and background calls to one listener through the lifecycle source. */
class DispatchingListener {
    private final LifecycleSource source;
    private final AppStateListener listener;

    DispatchingListener(LifecycleSource source, AppStateListener listener) {
        this.source = source;
        this.listener = listener;
    }

    void onForeground(final Activity activity) {
        source.execute(() -> listener.onForeground(activity));
    }

    void onBackground() {
        source.execute(listener::onBackground);
    }
}
