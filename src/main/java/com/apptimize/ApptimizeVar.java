package com.apptimize;

/** A dynamic variable: its value comes from the variant the user is in, else its default. */
public class ApptimizeVar<T> {
    final String name;
    final String type;
    final String nestedType;
    final T defaultValue;

    public ApptimizeVar(String name, String type, String nestedType, T defaultValue) {
        this.name = name;
        this.type = type;
        this.nestedType = nestedType;
        this.defaultValue = defaultValue;
    }
}
