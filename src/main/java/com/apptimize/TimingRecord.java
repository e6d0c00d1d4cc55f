package com.apptimize;

/**
 * Mutable holder for start, end and elapsed times, linked to a TimingCollector owner.
 */
class TimingRecord {
    TimingRecord(final TimingCollector owner,
              long start,
              long end,
              long elapsed) {
        this.owner = owner;
        this.start = start;
        this.end = end;
        this.elapsed = elapsed;
    }

    public long start;
    public long end;
    public long elapsed;

    final TimingCollector owner;
}
