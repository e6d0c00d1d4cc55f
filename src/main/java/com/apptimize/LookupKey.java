/*
 * Value key of a name, two classes and an optional number; equals compares all four fields, and
 * two nulls in the same field match.
 */
package com.apptimize;

class LookupKey
{
    private final String name;
    private final Class<?> owner;
    private final Class<?> cls;
    private final Integer n;

    public LookupKey(String name, Class<?> owner, Class<?> cls, Integer n) {
        this.name = name;
        this.owner = owner;
        this.cls = cls;
        this.n = n;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) return true;
        if (that == null || getClass() != that.getClass()) return false;

        LookupKey other = (LookupKey) that;

        if (name != null ? !name.equals(other.name) : other.name != null) return false;
        if (owner != null ? !owner.equals(other.owner) : other.owner != null) return false;
        if (n != null ? !n.equals(other.n) : other.n != null) return false;
        return cls != null ? cls.equals(other.cls) : other.cls == null;
    }

    @Override
    public int hashCode() {
        int enableTyped = ExperimentInfo.value;
        // Folds the four field hashes with multipliers 31, 37 and 41, counting null as 0, so equal
        // keys give equal hashes.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (owner != null ? owner.hashCode() : 0);
        result = 37 * result + (cls != null ? cls.hashCode() : 0);
        result = 41 * result + (n != null ? n.hashCode() : 0);
        // When ExperimentInfo.value is non-zero, each call also toggles the shared Task.flag.
        if (enableTyped != 0){
            Task.flag = !Task.flag;
        }
        return result;
    }
}
