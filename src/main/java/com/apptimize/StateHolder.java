/*
 * Pairs a Task with a running flag that is volatile, so writes to it are visible across threads.
 */
package com.apptimize;

/*package*/ class StateHolder
{
	public Task handler;
	public volatile boolean running = false;

	StateHolder(Task handler)
	{
		this.handler = handler;
	}
}
