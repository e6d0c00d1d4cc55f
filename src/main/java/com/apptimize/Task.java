package com.apptimize;

/** A unit of work that the SDK posts to its threads; the static flags are the switches its subclasses read. */
abstract class Task implements Runnable {

    static boolean flag;
    static boolean flowFlag;
    static boolean flowToggle;
    static boolean debug;
    static boolean enabled;
}
