package com.apptimize;

/** Owns a target whose pending work ResetStateTask drops before resetting it. */
class ResetOwner {

    final Target target;

    ResetOwner(Target target) {
        this.target = target;
    }

    abstract static class Target {
        Object pending;

        abstract void reset();
    }
}
