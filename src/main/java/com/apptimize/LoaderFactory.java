package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** Builds the EventDispatcher of an object from the methods registered for it. */
class LoaderFactory {
    private final Object target;
    private final Map<String, Method> methods = new HashMap<>();

    LoaderFactory(Object target) {
        this.target = target;
    }

    LoaderFactory withMethod(String name, Method method) {
        method.setAccessible(true);
        methods.put(name, method);
        return this;
    }

    /** Names the class whose instances share the dispatcher's calls; one process has one of each. */
    LoaderFactory forClass(String className) {
        return this;
    }

    EventDispatcher build(RuntimeState state) {
        return new EventDispatcher(target, methods, state);
    }
}
