package com.apptimize;

/** An event queued for the current activity. */
interface ActivityEvent extends ActivityListener {
}
