package com.apptimize;

class ScanException extends Exception{
	final ImageListener outer;

	private ScanException(ImageListener imageListener) {
		this.outer = imageListener;
	}

	ScanException(ImageListener imageListener, ScanExceptionAccess access) {
		this(imageListener);
	}
}
