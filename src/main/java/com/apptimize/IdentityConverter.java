/*
 * A Converter between a type and itself: both directions return the value unchanged, and the class
 * passed to of is reported as both source and target class.
 */
package com.apptimize;

public class IdentityConverter<T> implements Converter<T, T> {
    private Class<T> type;
    public static boolean enabled;

    private IdentityConverter(Class<T> sourceClass) {
        this.type = sourceClass;
    }

    /**
     * The constructor is private, so this factory is the only way to create an instance.
     */
    public static <T> IdentityConverter<T> of(Class<T> sourceClass) {
        return new IdentityConverter<T>(sourceClass);
    }

    @Override public T toSource(T target) {
        return target;
    }

    @Override public T toTarget(T source) {
        return source;
    }

    @Override public Class<T> getSourceClass() {
        return type;
    }

    @Override public Class<T> getTargetClass() {
        return type;
    }
}
