/*
 * Declares an empty class with no fields or methods.
 */
package com.apptimize;

class Marker {
}
