/*
 * Holds a test-run listener; running it passes a step wrapping this task to the dispatcher's
 * listener queue.
 */
package com.apptimize;

final class AddTestRunListenerTask extends Task
{
    final Apptimize.OnTestRunListener listener;

    AddTestRunListenerTask(Apptimize.OnTestRunListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        Dispatcher.dispatchListenerTask(new AddTestRunListenerStep(this));
    }
}
