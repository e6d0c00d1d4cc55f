/*
 * Buffers events in memory and writes them in batches to the database of ApiConfig. create
 * schedules a FlushTask every two seconds on the given executor. The add, size and flush methods
 * share the pending list under the object's lock. Each public method first checks the
 * environment's thread guard.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class EventBatcher
{
	public static EventBatcher create(ApiConfig apiConfig, Environment2 environment, ScheduledExecutorService executor)
	{
		EventBatcher batcher = new EventBatcher(apiConfig, environment);

		Runnable flushRunner = new FlushTask(environment, batcher);
		batcher.flushTask = executor.scheduleWithFixedDelay(flushRunner, BATCH_DELAY_MS, BATCH_DELAY_MS, TimeUnit.MILLISECONDS);

		return batcher;
	}

	// Delay before and between runs of the periodic flush task
	private static final long BATCH_DELAY_MS = 2000L;

	private ScheduledFuture<?> flushTask;

	private final ApiConfig store;
	private final List<Event> pending = new LinkedList<>();
	private Environment2 environment;

	private EventBatcher(ApiConfig store, Environment2 environment)
	{
		this.store = store;
		this.environment = environment;
	}

	public synchronized void stop()
	{
		// Passing false lets a flush already in progress finish; later runs are cancelled.
		flushTask.cancel(false);
	}

	public synchronized void add(Event event)
	{
		environment.getThreadGuard().check();
		pending.add(event);
	}

	public synchronized int size()
	{
		environment.getThreadGuard().check();
		return pending.size();
	}

	public synchronized void flush()
	{
		environment.getThreadGuard().check();
		if (!pending.isEmpty()) {

			// Writing the events may hit the disk, so permit disk writes
			// on this thread for this block only.
			StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
			try {
				EventWriter writer = this.store.getDatabase().openWriter();
				try {
					writer.writeAll(pending);
					writer.commit();
				} finally {
					writer.close();
				}
			} finally {
				StrictMode.setThreadPolicy(policy);
			}

			// The list is cleared only after the write, commit and close all succeed, so a failing
			// write leaves the events pending for the next flush.
			pending.clear();
		}
	}

	/**
	 * Writes the pending events into a caller-supplied writer without committing or closing it,
	 * and without clearing the list.
	 */
	public void drainTo(EventWriter writer)
	{
		environment.getThreadGuard().check();
		if (!pending.isEmpty()) {
			writer.writeAll(pending);
		}
	}

	public void clear()
	{
		environment.getThreadGuard().check();
		pending.clear();
	}
}
