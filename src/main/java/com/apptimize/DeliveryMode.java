package com.apptimize;

/** IMMEDIATE requests are written to the event database at once, BATCHED ones every few seconds. */
enum DeliveryMode {
    IMMEDIATE, BATCHED
}
