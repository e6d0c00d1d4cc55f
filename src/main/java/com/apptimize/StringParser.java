package com.apptimize;

import org.json.JSONException;

/** Parses a value from its string form. */
interface StringParser<T> {
    T parse(String text) throws JSONException;
}
