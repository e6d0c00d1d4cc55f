/*
 * Holds the services the SDK runtime shares: app context, task scheduler, runtime state and time
 * source, plus its own error reporter and cache options. The constructor gives the scheduler the
 * same time source that getTimeSource returns. A started flag is set by start and cleared by
 * flush. flush runs the tasks queued through addTask while holding the list's lock. Many
 * package-private accessors are aliases that return the same runtime state or error reporter
 * instance.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class Environment2 implements BinderContext {

    /**
     * Static counter shared by every instance. The constructor bumps it when Task.debug is set,
     * and flush reads it to decide how many tasks to run.
     */
    public static int branchFlag;

    /**
     * Message used for the exception thrown when start is called twice without an intervening
     * flush.
     */
    private final static String ALREADY_STARTED;

    // Decodes the obfuscated message
    static {
        char[] chars = "".toCharArray();
        for(int i = 0; i < chars.length; i++) {
            int key;
            // The XOR key is picked by the character's position mod 5, so positions 0, 5, 10 and
            // so on use the same key.
            switch(i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        // Interned so the constant shares the JVM's single copy of equal strings.
        ALREADY_STARTED = new String(chars).intern();
    }

    private AppContext context;
    private TaskScheduler scheduler;
    private RuntimeState runtimeState;
    private TimeSource timeSource;
    private final ErrorReporter errorReporter = new ErrorReporter();
    private final CacheOptions cacheOptions = new CacheOptions();
    private AtomicBoolean started = new AtomicBoolean(false);
    private List<Task> tasks = new ArrayList<Task>();

    public Environment2(AppContext context, TaskScheduler scheduler, RuntimeState runtimeState) {
        this(context, scheduler, runtimeState, null);
    }

    /**
     * A null time source is replaced with a new default TimeSource before it is stored. The same
     * instance is handed to the scheduler, so scheduler and environment read one clock.
     */
    public Environment2(AppContext context, TaskScheduler scheduler, RuntimeState runtimeState, TimeSource timeSource) {
        this.context = context;
        this.scheduler = scheduler;
        this.runtimeState = runtimeState;

        if(timeSource == null)
            timeSource = new TimeSource();

        this.timeSource = timeSource;
        this.scheduler.setTimeSource(timeSource);

        // Counts constructions made while Task.debug is on. Any nonzero value makes later flush
        // calls run only the first queued task.
        if(Task.debug) {
            ++branchFlag;
        }
    }

    public AppContext getContext() {
        return context;
    }

    public TaskScheduler getScheduler() {
        return scheduler;
    }

    public RuntimeState getRuntimeState() {
        return runtimeState;
    }

    public TimeSource getTimeSource() {
        return timeSource;
    }

    TaskScheduler getTaskScheduler() {
        return scheduler;
    }

    /**
     * This accessor and the others returning RuntimeState below all hand back the one runtimeState
     * passed to the constructor.
     */
    RuntimeState getRuntime() {
        return runtimeState;
    }

    RuntimeState getFlags() {
        return runtimeState;
    }

    RuntimeState getCore() {
        return runtimeState;
    }

    RuntimeState getBridge() {
        return runtimeState;
    }

    RuntimeState getDispatchQueue() {
        return runtimeState;
    }

    RuntimeState getDispatchThread() {
        return runtimeState;
    }

    RuntimeState getThreadGuard() {
        return runtimeState;
    }

    RuntimeState getExecutionContext() {
        return runtimeState;
    }

    CacheOptions getCacheOptions() {
        return cacheOptions;
    }

    ErrorReporter getErrorReporter() {
        return errorReporter;
    }

    /**
     * Public counterpart of getErrorReporter. Like the tracker and dispatcher accessors below, it
     * returns the single errorReporter created with this instance.
     */
    public ErrorReporter getReporter() {
        return errorReporter;
    }

    ErrorReporter getErrorTracker() {
        return errorReporter;
    }

    ErrorReporter getEventTracker() {
        return errorReporter;
    }

    ErrorReporter getEventDispatcher() {
        return errorReporter;
    }

    /**
     * A second start without a flush in between throws IllegalStateException. flush clears the
     * flag, so start may then be called again.
     */
    public void start() {
        if(started.get()) {
            throw new IllegalStateException(ALREADY_STARTED);
        }
        started.set(true);
    }

    public void flush() {
        // branchFlag is read once on entry. If it is 0, every queued task runs in insertion order.
        // If it is, say, 1, the loop breaks after the first task.
        int count = branchFlag;
        started.set(false);
        // Holding the lock means addTask calls from other threads wait until the tasks finish.
        // Tasks are not removed from the list, so the next flush runs them again.
        synchronized(tasks) {
            for(Task t : tasks) {
                t.run();
                if(count != 0) {
                    break;
                }
            }
        }
    }

    public boolean isStarted() {
        return started.get();
    }

    /**
     * Appends under the same lock flush holds. Nothing stops the same task from being added twice;
     * it would then run twice.
     */
    public void addTask(Task task) {
        synchronized(tasks) {
            tasks.add(task);
        }
    }

    RuntimeState getSession() {
        return runtimeState;
    }
}
