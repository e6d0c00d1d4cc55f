package com.apptimize;

import android.content.Context;

/** The app's Context as the SDK holds it: always the application context. */
class AppContext {

    private final Context context;

    AppContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    Context get() {
        return context;
    }
}
