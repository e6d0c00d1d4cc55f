package com.apptimize;

public interface Converter<S, T> {
    Class<S> getSourceClass();

    Class<? extends T> getTargetClass();

    T toTarget(S source);

    S toSource(T target);
}
