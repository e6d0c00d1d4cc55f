package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class Environment2 {

    public static int instanceCount;

    private final static String ALREADY_STARTED;

    // Decodes the obfuscated message
    static {
        char[] chars = "".toCharArray();
        for(int i = 0; i < chars.length; i++) {
            int key;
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
        ALREADY_STARTED = new String(chars).intern();
    }

    private AppContext context;
    private TaskScheduler scheduler;
    private RuntimeState runtimeState;
    private TimeSource timeSource;
    private AtomicBoolean started = new AtomicBoolean(false);
    private List<Task> tasks = new ArrayList<Task>();

    public Environment2(AppContext context, TaskScheduler scheduler, RuntimeState runtimeState) {
        this(context, scheduler, runtimeState, null);
    }

    public Environment2(AppContext context, TaskScheduler scheduler, RuntimeState runtimeState, TimeSource timeSource) {
        this.context = context;
        this.scheduler = scheduler;
        this.runtimeState = runtimeState;

        if(timeSource == null)
            timeSource = new TimeSource();

        this.timeSource = timeSource;
        this.scheduler.setTimeSource(timeSource);

        if(Task.debug) {
            ++instanceCount;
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

    public void start() {
        if(started.get()) {
            throw new IllegalStateException(ALREADY_STARTED);
        }
        started.set(true);
    }

    public void flush() {
        int count = instanceCount;
        started.set(false);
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

    public void addTask(Task task) {
        synchronized(tasks) {
            tasks.add(task);
        }
    }
}
