/*
 * Declares no members, so implementing it adds a type and no behavior.
 */
package com.apptimize;

public interface MarkerInterface {
}
