package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/** Sends a finished session's report as a session event. */
class SessionReportTask extends Task {
    private final SessionState2 state;
    private final String label;

    SessionReportTask(SessionState2 state, String label) {
        this.state = state;
        this.label = label;
    }

    @Override
    public void run() {
        ApptimizeInternal internal = Apptimize.internal;
        if (internal == null) {
            return;
        }
        Map<String, Object> report = new HashMap<>();
        report.put("foreground", SessionState2._access$000(state));
        report.put("sessionId", SessionState2._access$100(state));
        report.put("endTime", SessionState2._access$200(state));
        report.put("userId", SessionState2._access$300(state));
        report.put("flagA", SessionState2._access$400(state));
        report.put("flagB", SessionState2._access$500(state));
        internal.logEventWithProperties(label, EventType.SESSION, report);
    }
}
