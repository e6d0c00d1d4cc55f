package com.apptimize;

/** The clock TimestampedRunnable stamps its owner with. */
class ApptimizeClock extends TimeSource {
}
