/*
 * Stores one DepthHolder per thread: the first get on each thread creates a new one through
 * initialValue.
 */
package com.apptimize;

class ThreadStateHolder extends ThreadLocal<DepthHolder> {
    final ThreadDepthCounter counter;

    ThreadStateHolder(ThreadDepthCounter counter) {
        this.counter = counter;
    }

    @Override
    public DepthHolder initialValue() {
        return new DepthHolder();
    }
}
