package com.apptimize;

/** The lock PersistentStore holds before its storage file is known: it guards nothing beyond the store's monitor. */
class NoOpLock extends AbstractTask {

    @Override
    public void execute() {
    }

    @Override
    public void onCancel() {
    }
}
