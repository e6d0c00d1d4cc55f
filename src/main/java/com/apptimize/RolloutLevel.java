package com.apptimize;

/** How far the SDK's features are rolled out on this device; each level holds its share of devices. */
enum RolloutLevel {
    NONE(0, 0.0),
    DISABLED(1, 0.0),
    EXCLUDED(2, 0.0),
    ENABLED(3, 0.5),
    LIMITED(4, 0.05),
    FULL(5, 0.1);

    private final int value;
    private final double fraction;

    RolloutLevel(int value, double fraction) {
        this.value = value;
        this.fraction = fraction;
    }

    int getValue() {
        return value;
    }

    double getFraction() {
        return fraction;
    }
}
