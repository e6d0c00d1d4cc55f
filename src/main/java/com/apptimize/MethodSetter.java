/*
 * Pairs a view class's public setter with its matching getter, both found once by reflection, and
 * calls them on any view instance. A missing method surfaces as a ConverterException when it is
 * used rather than at lookup.
 */
package com.apptimize;

import java.lang.reflect.Method;

/** Reads and writes one property of a view class through its getter and setter. */
class MethodSetter {
    private static final String TAG = MethodSetter.class.getSimpleName();
    final Class<?> owner;
    final Method setter;
    private final Method getter;

    private MethodSetter(Class<?> owner, Method setter, Method getter) {
        this.owner = owner;
        this.setter = setter;
        this.getter = getter;
    }

    static MethodSetter forMethod(Class<?> owner, Class<?> type, String setterName) {
        // The getter name comes from the setter name: setEnabled with boolean gives isEnabled, and
        // setAlpha with float gives getAlpha. Only a leading "set" is replaced.
        return forMethod(owner, type, setterName, setterName.replaceFirst("^set", type == boolean.class ? "is" : "get"));
    }

    static MethodSetter forMethod(Class<?> owner, Class<?> type, String setterName, String getterName) {
        try {
            return new MethodSetter(owner, owner.getMethod(setterName, type), owner.getMethod(getterName));
        } catch (NoSuchMethodException e) {
            Logger.warn(TAG, owner.getName() + " " + setterName, e);
            return new MethodSetter(owner, null, null);
        }
    }

    Object get(Object view) {
        return invoke(getter, view);
    }

    void set(Object view, Object value) {
        invoke(setter, view, value);
    }

    private static Object invoke(Method method, Object view, Object... args) {
        if (method == null) {
            throw new ConverterException(String.valueOf(view));
        }
        try {
            return method.invoke(view, args);
        } catch (ReflectiveOperationException e) {
            throw new ConverterException(method + ": " + e);
        }
    }
}
