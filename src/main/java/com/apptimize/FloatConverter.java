/*
 * Converts between Number and Float. toTarget narrows any Number with floatValue, and toSource
 * returns the Float as it is, since a Float is already a Number.
 */
package com.apptimize;

public class FloatConverter implements Converter<Number, Float> {
    @Override
    public Number toSource(Float target) {
        return target;
    }

    @Override
    public Float toTarget(Number source) {
        return source.floatValue();
    }

    @Override
    public Class<Number> getSourceClass() {
        return Number.class;
    }

    @Override
    public Class<Float> getTargetClass() {
        return Float.class;
    }
}
