package com.apptimize;

import java.util.Date;

/** A Date from epoch milliseconds, the epoch itself for none. */
class DateFromLong extends Date {

    DateFromLong(Long time) {
        super(time == null ? 0L : time);
    }
}
