/*
 * Wraps one value and delegates equality and hash to it. The wrapped value must be non-null,
 * because equals and hashCode call its methods directly.
 */
package com.apptimize;

public class ValueHolder {
    @Override
    public boolean equals(Object obj) {
        return obj instanceof ValueHolder && value.equals(((ValueHolder) obj).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    private Object value;

    private ValueHolder(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return this.value;
    }
}
