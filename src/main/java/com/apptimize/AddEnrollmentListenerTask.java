/*
 * Holds an enrollment-change listener; running it hands the dispatcher's listener queue a step
 * built around this task.
 */
package com.apptimize;

final class AddEnrollmentListenerTask extends Task
{
    final Apptimize.OnTestEnrollmentChangedListener listener;

    AddEnrollmentListenerTask(Apptimize.OnTestEnrollmentChangedListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        Dispatcher.dispatchListenerTask(new AddEnrollmentListenerStep(this));
    }
}
