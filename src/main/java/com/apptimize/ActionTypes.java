package com.apptimize;

import org.json.JSONException;

/** The kind of value a view property or change holds, and how it turns to and from JSON. */
abstract class ActionTypes<T> {
    static final String DEPRECATED = "deprecated";
    static final ActionTypes<Boolean> TOGGLE = new BasicActionType<>(IdentityConverter.of(Boolean.class));
    static final ActionTypes<CharSequence> TEXT = new BasicActionType<>(IdentityConverter.of(CharSequence.class));

    abstract T toJava(Object json) throws JSONException;

    abstract Object toJson(T value) throws JSONException;
}
