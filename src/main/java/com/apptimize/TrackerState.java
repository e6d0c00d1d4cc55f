/*
 * Three tracker states, with PENDING_BACKGROUND declared between FOREGROUND and BACKGROUND.
 */
package com.apptimize;

enum TrackerState {
    FOREGROUND, PENDING_BACKGROUND, BACKGROUND
}
