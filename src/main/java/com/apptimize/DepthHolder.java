/*
 * Mutable per-thread depth counter for ThreadDepthCounter, starting at zero.
 */
package com.apptimize;

class DepthHolder
{
	int depth;
	DepthHolder()
	{
		depth = 0;
	}
}
