package com.apptimize;

/** The dependencies of metadata could not be worked out. */
class DependencyResolutionException extends Exception {
    DependencyResolutionException(Throwable cause) {
        super(cause);
    }
}
