package com.apptimize;

/** A value could not be converted to or from its JSON form. */
class ConverterException extends RuntimeException {
    ConverterException(String message) {
        super(message);
    }
}
