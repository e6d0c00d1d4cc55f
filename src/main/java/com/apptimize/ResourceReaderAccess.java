package com.apptimize;

/** Marks ResourceReader's constructor for its subclasses. */
final class ResourceReaderAccess {
    private ResourceReaderAccess() {
    }
}
