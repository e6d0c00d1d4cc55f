/*
 * Names the three states a connection can be in: idle, connecting and connected.
 */
package com.apptimize;

enum ConnectionState {
    IDLE, CONNECTING, CONNECTED
}
