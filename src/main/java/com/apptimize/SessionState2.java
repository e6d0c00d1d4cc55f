/*
 * Collects a session's start details and its stop time, possibly from different threads, and posts
 * a SessionReportTask to the SESSION work queue once both have arrived. Both start and stop call
 * notifyIfReady under the instance lock, so the task is posted by whichever of the two calls comes
 * second, in either order. The task is given this object and a label chosen from SdkSettings.mode.
 * The started and ready flags are never cleared, so every later start or stop call posts another
 * task.
 */
package com.apptimize;

class SessionState2 {
    private static final String[] lookupStrings;
    private long sessionId;
    private long startTime;
    private Long userId;
    private Boolean flagA;
    private Boolean flagB;
    private boolean started = false;
    private boolean ready = false;
    private boolean foreground;

    static {
        final String[] decoded = new String[8];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        decoded[5] = decode("");
        decoded[6] = decode("");
        decoded[7] = decode("");
        lookupStrings = decoded;
    }

    // Strings are stored XOR-masked and unmasked when the class loads
    private static String decode(final String masked) {
        final char[] chars = masked.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 49;
                    break;
                case 1:
                    mask = 113;
                    break;
                case 2:
                    mask = 109;
                    break;
                case 3:
                    mask = 93;
                    break;
                default:
                    mask = 93;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        }
        return new String(chars).intern();
    }

    SessionState2() {
    }

    public synchronized void start(long sessionId, Long userId, boolean flagA, boolean flagB) {
        DebugLog.log(lookupStrings[5] + sessionId + lookupStrings[6] + flagA + lookupStrings[7] + flagB);
        // Records whether start was called on the main thread; isForeground returns this value.
        this.foreground = AppUtils.isMainThread();
        this.sessionId = sessionId;
        this.userId = userId;
        this.flagA = flagA;
        this.flagB = flagB;
        this.started = true;
        this.notifyIfReady();
    }

    public synchronized void stop(long stopTime) {
        DebugLog.log(lookupStrings[3] + stopTime + lookupStrings[4]);
        // The stop time is kept in the startTime field and returned by getStartTime.
        this.startTime = stopTime;
        this.ready = true;
        this.notifyIfReady();
    }

    private synchronized void notifyIfReady() {
        // Both halves must be present: start alone or stop alone posts nothing.
        if (this.started && this.ready) {
            // PRIMARY and SECONDARY each get their own label, and any other mode uses the
            // remaining one.
            String label = (SdkSettings.mode == SdkMode.PRIMARY) ? (lookupStrings[0]) : ((SdkSettings.mode == SdkMode.SECONDARY) ? (lookupStrings[2]) : lookupStrings[1]);
            Apptimize.environment.getScheduler().post(WorkQueue.SESSION, new SessionReportTask(this,
                    label));
        }
    }

    boolean isForeground() {
        return foreground;
    }

    long getSessionId() {
        return sessionId;
    }

    long getStartTime() {
        return startTime;
    }

    Long getUserId() {
        return userId;
    }

    Boolean getFlagA() {
        return flagA;
    }

    Boolean getFlagB() {
        return flagB;
    }
}
