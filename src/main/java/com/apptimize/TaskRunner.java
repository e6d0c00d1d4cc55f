package com.apptimize;

/** Where ImageLoader runs the callbacks of finished image requests. */
interface TaskRunner {
    void post(Task task);
}
