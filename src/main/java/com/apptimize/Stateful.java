/*
 * Interface for objects that report whether they are active and whether paused.
 */
package com.apptimize;

public interface Stateful {
    boolean isActive();
    boolean isPaused();
}
