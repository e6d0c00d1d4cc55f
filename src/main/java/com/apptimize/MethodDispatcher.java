/*
 * Looks up a reflected method by name in a shared map and invokes it on one fixed target.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Map;

/** Calls a registered method of its target by the name it was registered under. */
class MethodDispatcher {

    private static final String TAG = MethodDispatcher.class.getSimpleName();

    private final Object target;
    private final Map<String, Method> methods;

    MethodDispatcher(Object target, Map<String, Method> methods) {
        this.target = target;
        this.methods = methods;
    }

    Object dispatch(String name, Object[] args) {
        Method method = methods.get(name);
        // Failures to invoke are logged and give null, including exceptions the method itself
        // throws, which arrive wrapped as InvocationTargetException. A caller cannot tell this
        // null from a null return.
        try {
            return method.invoke(target, args);
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            Logger.error(TAG, name, e);
            return null;
        }
    }
}
