/*
 * Holds three shared executors that are created when the class first loads: a single-thread
 * scheduler, a single-thread executor, and a thread pool built by ThreadUtils from TAG, null and a
 * ThreadPoolPolicy.
 */
package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

public class ExecutorHolder
{
    public final static String TAG = ExecutorHolder.class.getSimpleName();

    public final static ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    public final static ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    public final static ThreadPoolExecutor threadPool = ThreadUtils.newThreadPool(
        TAG,
        null,
        new ThreadPoolPolicy());
}
