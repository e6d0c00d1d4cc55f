package com.apptimize;

/** A value that can't be turned to or from its stored form. */
class ConversionException extends RuntimeException {

    ConversionException() {
    }

    ConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
