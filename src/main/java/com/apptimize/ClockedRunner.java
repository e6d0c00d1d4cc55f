package com.apptimize;

/** Runs tasks and remembers when it last ran one. */
class ClockedRunner {

    long lastRunTime;
}
