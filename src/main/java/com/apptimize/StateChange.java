package com.apptimize;

/** Where a new snapshot came from: this process, or another one. */
enum StateChange {
    LOCAL,
    REMOTE
}
