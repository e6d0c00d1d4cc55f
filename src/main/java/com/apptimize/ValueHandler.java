/*
 * Base contract for a named value source, where load produces a value and onLoaded receives one.
 * isReady returns false unless a subclass overrides it.
 */
package com.apptimize;

public abstract class ValueHandler<T> {
	public abstract String getName();
	
	public abstract T load();
	public abstract void onLoaded(T value);

	public boolean isReady() { return false; }
}
