package com.apptimize;

/** Marks SessionState2's constructor that code outside the class may call. */
final class r0 {
    private r0() {
    }
}
