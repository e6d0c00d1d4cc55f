package com.apptimize;

/** Marks the constructor ScanException keeps for ImageListener. */
final class ScanExceptionAccess {
}
