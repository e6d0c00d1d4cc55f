/*
 * Tracks a nesting depth separately for each thread through a ThreadLocal DepthHolder. enter and
 * exit must be paired on the same thread, and currentDepth reports the calling thread's count
 * without locking.
 */
package com.apptimize;

public class ThreadDepthCounter
{
	private ThreadLocal<DepthHolder> depth = new ThreadStateHolder(this);

	public void enter()
	{
		DepthHolder depthHolder = depth.get();
		depthHolder.depth++;
	}

	public void exit()
	{
		DepthHolder depthHolder = depth.get();
		depthHolder.depth--;
	}

	public int currentDepth()
	{
		return depth.get().depth;
	}
}
