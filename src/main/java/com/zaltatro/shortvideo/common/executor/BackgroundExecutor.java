/*
 * Runs work on one background-priority HandlerThread started by the constructor. Until its looper
 * is ready, handler is null and calls record PendingTask entries instead; onLooperPrepared replays
 * them and then publishes handler, all under the list's lock, and enqueue checks handler under
 * that same lock, so each call lands either in the list before the replay or on the new handler.
 * Plain runnables are posted, scheduled tasks go to the timer field and, when created here, come
 * back through execute, and FutureTasks travel in messages run by handleMessage.
 */
package com.zaltatro.shortvideo.common.executor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * 后台线程执行器
 *
 */
class BackgroundExecutor extends AbstractTaskExecutor implements Handler.Callback, TaskExecutor {
    /**
     * Volatile so the unlocked null check in each method sees the handler published by the looper
     * thread.
     */
    private volatile Handler handler;

    // tasks submitted before the looper thread is ready
    private List<PendingTask> pendingTasks = Collections.synchronizedList(new ArrayList<PendingTask>(4));

    BackgroundExecutor() {
        new HandlerThread("BackgroundThreadExecutor", Process.THREAD_PRIORITY_BACKGROUND) {
            @Override
            protected void onLooperPrepared() {
                // Callers arriving during the replay block in enqueue and find handler set once
                // the lock is released.
                Handler looperHandler = new Handler(getLooper(), BackgroundExecutor.this);

                synchronized (pendingTasks) {
                    for (PendingTask pendingTask : pendingTasks) {
                        if (pendingTask instanceof PendingTask.PendingRunnable) {
                            PendingTask.PendingRunnable pendingRunnable = (PendingTask.PendingRunnable) pendingTask;
                            looperHandler.post(pendingRunnable.runnable);
                        } else if (pendingTask instanceof PendingTask.PendingDelayedTask) {
                            PendingTask.PendingDelayedTask pendingDelayedTask = (PendingTask.PendingDelayedTask) pendingTask;
                            // A task already cancelled while pending is dropped, here and for
                            // FutureTasks below, and never runs.
                            if (!pendingDelayedTask.task.isCancelled()) {
                                timer.schedule(pendingDelayedTask.task, pendingDelayedTask.delay);
                            }
                        } else if (pendingTask instanceof PendingTask.PendingDelayedDate) {
                            PendingTask.PendingDelayedDate pendingDelayedDate = (PendingTask.PendingDelayedDate) pendingTask;
                            if (!pendingDelayedDate.task.isCancelled()) {
                                timer.schedule(pendingDelayedDate.task, pendingDelayedDate.date);
                            }
                        } else if (pendingTask instanceof PendingTask.PendingFutureTask) {
                            PendingTask.PendingFutureTask pendingFutureTask = (PendingTask.PendingFutureTask) pendingTask;
                            if (!pendingFutureTask.task.isCancelled()) {
                                Message msg = Message.obtain();
                                msg.obj = pendingFutureTask.task;
                                looperHandler.sendMessage(msg);
                            }
                        }
                    }
                    pendingTasks.clear();
                    // Published last, inside the lock, so replayed work is queued on the looper
                    // ahead of anything posted directly afterwards.
                    handler = looperHandler;
                }
            }
        }.start();
    }

    @Override
    public void execute(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        } else if (!enqueue(new PendingTask.PendingRunnable(runnable))) {
            handler.post(runnable);
        }
    }

    private boolean enqueue(PendingTask pendingTask) {
        synchronized (pendingTasks) {
            if (handler != null) {
                return false;
            }
            pendingTasks.add(pendingTask);
            return true;
        }
    }

    @Override
    public ScheduledTask schedule(Runnable runnable, long time) {
        if (handler != null) {
            return super.scheduleAfterDelay(runnable, time);
        }

        ScheduledTask task = createScheduledTask(runnable);
        // A queued delay restarts at replay: 1000 ms requested before start fires 1000 ms after
        // the looper is ready, while a Date target keeps its absolute time.
        if (!enqueue(new PendingTask.PendingDelayedTask(task, time))) {
            timer.schedule(task, time);
        }
        return task;
    }

    @Override
    public ScheduledTask schedule(Runnable runnable, Date time) {
        if (handler != null) {
            return super.scheduleAtTime(runnable, time);
        }

        ScheduledTask task = createScheduledTask(runnable);
        if (!enqueue(new PendingTask.PendingDelayedDate(task, time))) {
            timer.schedule(task, time);
        }
        return task;
    }

    @Override
    ScheduledTask createScheduledTask(final Runnable runnable) {
        // The timer only triggers run; execute then moves the work onto the handler thread.
        return new ScheduledTask() {
            @Override
            public void run() {
                execute(runnable);
            }
        };
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        FutureTask<T> futureTask = new FutureTask<>(task);
        // The FutureTask is created first so the returned Future can be cancelled or awaited while
        // still pending.
        if (handler != null) {
            Message msg = Message.obtain();
            msg.obj = futureTask;
            handler.sendMessage(msg);
        } else if (!enqueue(new PendingTask.PendingFutureTask(futureTask))) {
            Message msg = Message.obtain();
            msg.obj = futureTask;
            handler.sendMessage(msg);
        }
        return futureTask;
    }

    @Override
    public Future<?> submit(Runnable task) {
        // With a null result, get() returns null once the runnable completes.
        FutureTask futureTask = new FutureTask(task, null);
        if (handler != null) {
            Message msg = Message.obtain();
            msg.obj = futureTask;
            handler.sendMessage(msg);
        } else if (!enqueue(new PendingTask.PendingFutureTask(futureTask))) {
            Message msg = Message.obtain();
            msg.obj = futureTask;
            handler.sendMessage(msg);
        }
        return futureTask;
    }

    @Override
    public <T> Future<T> submit(Runnable task, T result) {
        FutureTask<T> futureTask = new FutureTask<>(task, result);
        if (handler != null) {
            Message msg = Message.obtain();
            msg.obj = futureTask;
            handler.sendMessage(msg);
        } else if (!enqueue(new PendingTask.PendingFutureTask(futureTask))) {
            Message msg = Message.obtain();
            msg.obj = futureTask;
            handler.sendMessage(msg);
        }
        return futureTask;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only FutureTasks reach this; runnables sent with post run as the message callback, which
        // Handler invokes before consulting this Callback.
        if (msg.obj instanceof FutureTask) {
            ((FutureTask) msg.obj).run();
            return true;
        }
        return false;
    }

}
