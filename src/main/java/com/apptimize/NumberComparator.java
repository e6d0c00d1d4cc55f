package com.apptimize;

/** Compares numbers by value whatever their boxed types: whole numbers exactly, others as doubles. */
final class NumberComparator {

    private NumberComparator() {
    }

    static boolean equal(Number a, Number b) {
        if (isWhole(a) && isWhole(b)) {
            return a.longValue() == b.longValue();
        }
        return Double.compare(a.doubleValue(), b.doubleValue()) == 0;
    }

    private static boolean isWhole(Number n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }
}
