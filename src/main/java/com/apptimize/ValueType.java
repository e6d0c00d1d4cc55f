package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** The kind of a value: what a rule's operator compares against, or what a view property takes. */
enum ValueType {
    SCALAR, LIST, SET, MAP, COMPOUND, CONFIG, INVALID;

    static ValueType of(Class<?> type) {
        if (type.isPrimitive() || Boolean.class == type || Number.class.isAssignableFrom(type) || String.class == type) {
            return SCALAR;
        }
        if (List.class.isAssignableFrom(type)) {
            return LIST;
        }
        if (Set.class.isAssignableFrom(type)) {
            return SET;
        }
        return Map.class.isAssignableFrom(type) ? MAP : INVALID;
    }
}
