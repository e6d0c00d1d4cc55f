/*
 * Base type for a unit of work: execute may throw IOException, and onCancel is called to cancel
 * it.
 */
package com.apptimize;

import java.io.IOException;

public abstract class AbstractTask {
    static final String TAG = AbstractTask.class.getSimpleName();

    public abstract void execute()
            throws IOException;

    public abstract void onCancel();
}
