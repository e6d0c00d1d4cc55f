package com.apptimize;

import android.app.Activity;

/** Keeps the dashboard socket open only while the app is in the foreground. */
class fp implements AppStateListener {
    final ApptimizeConnection connection;

    fp(ApptimizeConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onForeground(Activity activity) {
        connection.a(false);
    }

    @Override
    public void onBackground() {
        connection.a(true);
    }
}
