/*
 * Builds a property map from a session state and logs it as a session event under the given label.
 * It does nothing when the SDK's internal instance is absent.
 */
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
        // The static field is read once into a local, so the null check and the later call use the
        // same instance.
        ApptimizeInternal internal = Apptimize.internal;
        if (internal == null) {
            return;
        }
        Map<String, Object> report = new HashMap<>();
        report.put("foreground", state.isForeground());
        report.put("sessionId", state.getSessionId());
        report.put("endTime", state.getStartTime());
        report.put("userId", state.getUserId());
        report.put("flagA", state.getFlagA());
        report.put("flagB", state.getFlagB());
        internal.logEventWithProperties(label, EventType.SESSION, report);
    }
}
