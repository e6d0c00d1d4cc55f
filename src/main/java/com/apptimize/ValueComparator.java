package com.apptimize;

import java.util.Comparator;

/** Orders two values: numbers by size, anything else by its text, ignoring case. */
class ValueComparator implements Comparator<Object> {
    @Override
    public int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
    }
}
