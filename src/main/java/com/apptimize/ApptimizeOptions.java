package com.apptimize;

/** Options the app sets for the SDK. */
public class ApptimizeOptions {

    public enum LogLevel {
        VERBOSE, DEBUG, INFO, WARNING, ERROR
    }

    private Long updateMetaDataTimeout;
    private String deviceName;

    /** How long, in milliseconds, a read may wait for the first metadata; null waits not at all. */
    public Long getUpdateMetaDataTimeout() {
        return updateMetaDataTimeout;
    }

    public void setUpdateMetaDataTimeout(Long timeout) {
        updateMetaDataTimeout = timeout;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
