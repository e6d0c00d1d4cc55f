package com.apptimize;

/** The token StackTraceFilter's package constructor takes. */
final class StackTraceFilterAccess {
}
