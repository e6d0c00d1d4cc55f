package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * What LoaderFactory builds for an object: records the object's changes, has a changed store
 * written out on the SDK's thread (where other processes and the next start read it), and runs
 * the object's registered method there.
 */
class EventDispatcher {
    private final Object target;
    private final Map<String, Method> methods;
    private final RuntimeState state;
    private long lastSize;

    EventDispatcher(Object target, Map<String, Method> methods, RuntimeState state) {
        this.target = target;
        this.methods = methods;
        this.state = state;
    }

    /** The store changed by the named call: it is written out. */
    synchronized void send(String name, long size, Object... args) {
        lastSize = size;
        if (target instanceof Tracker) {
            state.post(new Task() {
                @Override
                public void run() {
                    ((Tracker) target).flush();
                }
            });
        }
    }

    /** On resume: a store whose data differs from what was last written is written out. */
    synchronized void sync(long size) {
        if (size != lastSize) {
            send(null, size);
        }
    }

    /** Runs the registered method with these arguments on the SDK's thread. */
    void post(final Object... args) {
        state.post(new Task() {
            @Override
            public void run() {
                for (Method method : methods.values()) {
                    try {
                        method.invoke(target, args);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        Logger.error(AnalyticsHook.TAG, method.toString(), e);
                    }
                }
            }
        });
    }
}
