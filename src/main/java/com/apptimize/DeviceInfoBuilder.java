package com.apptimize;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/** The first message on a new dashboard socket: who this app and device are and what the SDK can do. */
class DeviceInfoBuilder {
    private static final String[] strings = {"", "", "", "", "", "", ""};
    final ApptimizeConnection connection;

    DeviceInfoBuilder(ApptimizeConnection connection) {
        this.connection = connection;
    }

    JSONObject build() throws JSONException {
        JSONObject hello = new JSONObject();
        hello.put(strings[0], strings[1]);
        hello.put(strings[2], connection.appKey);
        hello.put(strings[3], connection.sessionId);
        hello.put(strings[4], connection.environmentName);
        hello.put(strings[5], Build.MODEL + strings[1] + Build.VERSION.SDK_INT);
        hello.put(strings[6], new DeviceInfoJson(this));
        return hello;
    }
}
