/*
 * Holds one package-wide static switch, which stays false until some code sets it.
 */
package com.apptimize;

final class Flags {
    static boolean guard;
}
