package com.apptimize;

import android.content.res.Resources;

/**
 * Utility class that converts between dp and pixels using the configured density
 */
public class DensityConverter implements Converter<Number, Number> {
    private float scale;

    public DensityConverter(float scale) {
        this.scale = scale;
    }

    /**
     * Creates a converter using the device's current density.
     *
     * @param r android resources to query
     * @return dp converter for density
     * @see android.util.DisplayMetrics#density
     */
    public static DensityConverter fromDensity(Resources r) {
        return new DensityConverter(r.getDisplayMetrics().density);
    }

    /**
     * Creates a converter using the device's current scaled density.
     *
     * @param r android resources to query
     * @return dp converter for density
     * @see android.util.DisplayMetrics#scaledDensity
     */
    public static DensityConverter fromScaledDensity(Resources r) {
        return new DensityConverter(r.getDisplayMetrics().scaledDensity);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Number toSource(Number pixels) {
        return (int) (pixels.intValue()/scale + 0.5f);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Number toTarget(Number dp) {
        return (int) (dp.intValue()*scale + 0.5f);
    }

    @Override
    public Class<Number> getSourceClass() {
        return Number.class;
    }

    @Override
    public Class<Number> getTargetClass() {
        return Number.class;
    }
}
