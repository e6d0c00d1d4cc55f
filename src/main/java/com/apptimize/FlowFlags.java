package com.apptimize;

/** A switch that NativeInitTask flips. */
final class FlowFlags {

    static boolean toggled;

    private FlowFlags() {
    }
}
