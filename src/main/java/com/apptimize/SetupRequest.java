package com.apptimize;

/** Asks SetupTask to shut the SDK down and, if setupAgain, set it up again with the same inputs. */
final class SetupRequest {
    final boolean setupAgain;

    SetupRequest(boolean setupAgain) {
        this.setupAgain = setupAgain;
    }
}
