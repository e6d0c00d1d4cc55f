package com.apptimize;

/** Something recorded when a view starts or stops showing. */
interface Trigger {
    String getType();

    long getId();
}
