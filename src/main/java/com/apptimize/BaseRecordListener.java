package com.apptimize;

/** Receives the records of named values, one at a time or in batches. */
abstract class BaseRecordListener {
    public abstract int getPriority();

    public abstract void start();

    public abstract void reset();

    public abstract void onRecord(String name, String value, long type, Object[] paramsArray);

    public abstract void onRecordBatch(String name, String value, long type, Object[] paramsArray);

    public abstract void setListener(FlushListener listener);

    public abstract void flushStore();

    public abstract void stop();
}
