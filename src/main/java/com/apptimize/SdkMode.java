package com.apptimize;

/** Which process this SDK runs in: the app's main process, another of its processes, or unknown. */
enum SdkMode {
    PRIMARY, SECONDARY, UNKNOWN
}
