package com.zaltatro.shortvideo.common.executor;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * Runs tasks on the threads of one executor; see {@link ThreadExecutor} for the instances.
 */
public interface TaskExecutor extends Executor {

    /** Runs the runnable after the delay in milliseconds; the task can be cancelled. */
    ScheduledTask schedule(Runnable runnable, long time);

    /** Runs the runnable at the given time; the task can be cancelled. */
    ScheduledTask schedule(Runnable runnable, Date time);

    <T> Future<T> submit(Callable<T> task);

    Future<?> submit(Runnable task);

    <T> Future<T> submit(Runnable task, T result);
}
