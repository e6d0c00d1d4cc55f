/*
 * Converts a value of type T to and from its JSON form by handing each direction to the converter
 * it was built with.
 */
package com.apptimize;

import org.json.JSONException;

/** A value kind whose JSON form a converter gives. */
class BasicActionType<T> extends ActionTypes<T> {
    private final Converter<Object, T> converter;

    /**
     * The unchecked cast lets toJava pass any JSON value in; the cast to the source class below is
     * what checks that value at run time.
     */
    @SuppressWarnings("unchecked")
    BasicActionType(Converter<?, T> converter) {
        this.converter = (Converter<Object, T>) converter;
    }

    @Override
    T toJava(Object json) throws JSONException {
        // A JSON value of the wrong class throws ClassCastException here, before the converter
        // sees it.
        return converter.toTarget(converter.getSourceClass().cast(json));
    }

    @Override
    Object toJson(T value) throws JSONException {
        return value == null ? null : converter.toSource(value);
    }
}
