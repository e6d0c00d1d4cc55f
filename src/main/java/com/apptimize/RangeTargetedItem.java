package com.apptimize;

/** A targeted node that takes only users whose sample position falls in one of its ranges. */
interface RangeTargetedItem extends TargetedItem {
    RangeList getRangeSet();
}
