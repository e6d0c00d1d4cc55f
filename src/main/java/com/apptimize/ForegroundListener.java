package com.apptimize;

import android.app.Activity;

/** Keeps the dashboard socket open only while the app is in the foreground. */
class ForegroundListener implements AppStateListener {
    final ApptimizeConnection connection;

    ForegroundListener(ApptimizeConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onForeground(Activity activity) {
        connection.setPaused(false);
    }

    @Override
    public void onBackground() {
        connection.setPaused(true);
    }
}
