/*
 * Two-way conversion contract between a source type and a target type, which also reports the
 * classes involved.
 */
package com.apptimize;

import org.json.JSONException;

public interface Converter<S, T> {
    Class<S> getSourceClass();

    Class<? extends T> getTargetClass();

    T toTarget(S source) throws JSONException;

    S toSource(T target) throws JSONException;
}
