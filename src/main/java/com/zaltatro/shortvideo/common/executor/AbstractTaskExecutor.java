/*
 * Builds delayed scheduling and Future-returning submission on top of the subclass's execute. A
 * scheduled runnable is wrapped in a task that a shared Timer fires, and the timer thread then
 * only hands it to execute. Submitted work is wrapped in a FutureTask and executed at once, and
 * its result or exception reaches the caller through the returned future.
 */
package com.zaltatro.shortvideo.common.executor;

import java.util.Date;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Scheduling shared by the executors: a timer waits for the time, then the task is handed to
 * {@link #execute(Runnable)}.
 */
abstract class AbstractTaskExecutor implements TaskExecutor {

    /**
     * A daemon thread, so it does not keep the process alive. One thread fires all of this
     * executor's scheduled tasks, so a slow execute delays the rest.
     */
    final Timer timer = new Timer("TaskExecutorTimer", true);

    ScheduledTask createScheduledTask(final Runnable runnable) {
        return new ScheduledTask() {
            @Override
            public void run() {
                execute(runnable);
            }
        };
    }

    ScheduledTask scheduleAfterDelay(Runnable runnable, long delay) {
        ScheduledTask task = createScheduledTask(runnable);
        // Timer rejects negative delays, so they are clamped; a delay of -500 runs at once.
        timer.schedule(task, Math.max(0L, delay));
        return task;
    }

    ScheduledTask scheduleAtTime(Runnable runnable, Date time) {
        ScheduledTask task = createScheduledTask(runnable);
        // A time already past makes the Timer fire the task immediately.
        timer.schedule(task, time);
        return task;
    }

    @Override
    public ScheduledTask schedule(Runnable runnable, long time) {
        // Here time is a delay in milliseconds.
        return scheduleAfterDelay(runnable, time);
    }

    @Override
    public ScheduledTask schedule(Runnable runnable, Date time) {
        return scheduleAtTime(runnable, time);
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        // An exception from the callable is kept by the FutureTask and rethrown from get as an
        // ExecutionException.
        FutureTask<T> futureTask = new FutureTask<>(task);
        execute(futureTask);
        return futureTask;
    }

    @Override
    public Future<?> submit(Runnable task) {
        // With a null result, get returns null once the runnable has finished.
        FutureTask<Object> futureTask = new FutureTask<>(task, null);
        execute(futureTask);
        return futureTask;
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        FutureTask<T> futureTask = new FutureTask<>(task, result);
        execute(futureTask);
        return futureTask;
    }
}
