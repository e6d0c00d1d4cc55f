package com.apptimize;

/** Whether a group's variant applies as an instant update or as a test's winner. */
public enum WinnerType {
    INSTANT_UPDATE,
    WINNER
}
