package com.apptimize;

import java.util.concurrent.Executor;

/** Where foreground and background calls are delivered to the listeners. */
interface LifecycleSource extends Executor {
}
