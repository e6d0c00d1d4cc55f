package com.apptimize;

/** Log tags shared by classes that have none of their own. */
final class LogTags {

    static final String DEFAULT = LogTags.class.getPackage().getName();

    private LogTags() {
    }
}
