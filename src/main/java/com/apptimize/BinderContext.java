package com.apptimize;

/** What ViewBinder needs from the SDK: where to report problems. */
interface BinderContext {
    ErrorReporter getReporter();
}
