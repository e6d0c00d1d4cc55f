/*
 * Checked exception that carries only a reference to the ImageListener that created it, with no
 * message or cause.
 */
package com.apptimize;

class ScanException extends Exception{
	final ImageListener outer;

	ScanException(ImageListener imageListener) {
		this.outer = imageListener;
	}
}
