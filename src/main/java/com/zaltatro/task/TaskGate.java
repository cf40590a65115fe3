package com.zaltatro.task;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Holds back the tasks behind a gate task. {@link #release()} runs them on a thread of their own;
 * {@link #hold()} blocks the caller until they have run, or the chain is interrupted.
 */
public class TaskGate {
    private final Task[] tasks;
    private final TaskInterrupter interrupter;
    private final CountDownLatch done = new CountDownLatch(1);
    private boolean released;

    public TaskGate(Task[] tasks, TaskInterrupter interrupter) {
        this.tasks = tasks;
        this.interrupter = interrupter;
    }

    /** Lets the held tasks run; a second call does nothing. */
    public synchronized void release() {
        if (released) {
            return;
        }
        released = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TaskUtils.runTasks(tasks, interrupter);
                } finally {
                    done.countDown();
                }
            }
        }, "TaskGate").start();
    }

    public void hold() {
        try {
            while (!done.await(200, TimeUnit.MILLISECONDS)) {
                if (interrupter != null && interrupter.isInterrupted()) {
                    return;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
