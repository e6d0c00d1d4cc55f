/*
 * Gives out clock values from a replaceable TimeSource and builds scheduled or immediate tasks on
 * the shared ExecutorHolder.scheduler. It can also hand a task to a given executor or work queue.
 */
package com.apptimize;

import java.util.Timer;
import java.util.concurrent.ExecutorService;

public class TaskScheduler
{
    /**
     * Replacing the source is synchronized with the two time reads, so each read sees one whole
     * source.
     */
    private TimeSource timeSource = new TimeSource();

    public synchronized void setTimeSource(TimeSource timeSource) {
        this.timeSource = timeSource;
    }

    public Timer newTimer()
    {
        return new Timer();
    }

    public synchronized long getCurrentTime()
    {
        return timeSource.getCurrentTime();
    }

    public synchronized long getElapsedTime()
    {
        return timeSource.getElapsedTime();
    }

    public ScheduledTask createScheduledTask(Task task, Long delayMs)
    {
        // The scheduled task gets the current time source as well as the delay.
        return new ScheduledTask(ExecutorHolder.scheduler, task, delayMs, timeSource);
    }

    public ImmediateTask createTask(Task task)
    {
        return new ImmediateTask(ExecutorHolder.scheduler, task);
    }

    public void execute(ExecutorService executor, Task task)
    {
        executor.submit(task);
    }

    public void post(WorkQueue queue, Task task)
    {
        queue.enqueue(task);
    }
}
