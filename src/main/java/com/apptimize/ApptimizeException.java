package com.apptimize;

/**
 * Exception thrown when the Apptimize code generates an error.
 */
public class ApptimizeException extends Exception {
  public ApptimizeException(String message) {
    super(message);
  }
}
