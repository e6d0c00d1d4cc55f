/*
 * Record listener with priority 0 that does nothing on start, reset, batch records or stop. A
 * single record touches the state of the entry with that name in the RuntimeState, and flushStore
 * calls the most recently set FlushListener, if there is one.
 */
package com.apptimize;

/**
 * Listener that ignores most callbacks.
 */
class NoOpListener extends BaseRecordListener
{
    private RuntimeState store;
    private FlushListener listener = null;

    public NoOpListener(RuntimeState store) {
        this.store = store;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public void start()
    {
    }

    @Override
    public void reset()
    {

    }

    @Override
    public void onRecord(String name, String value, long type, Object[] paramsArray)
    {
        // The entry is looked up by the record's name alone; value, type and params are ignored.
        store.forName(name).getState().touch();
    }

    @Override
    public void onRecordBatch(String name, String value, long type, Object[] paramsArray)
    {

    }

    @Override
    public void setListener(FlushListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void flushStore()
    {
        // With no listener set, flushing does nothing.
        if (listener != null) {
            listener.onFlush();
        }
    }

    @Override
    public void stop()
    {

    }
}
