package com.apptimize;

/** Turns hooked calls into events through its handlers. */
class EventProxyFactory {
    static boolean shortCircuit;

    final EventQueue eventQueue;

    EventProxyFactory(EventQueue eventQueue) {
        this.eventQueue = eventQueue;
    }
}
