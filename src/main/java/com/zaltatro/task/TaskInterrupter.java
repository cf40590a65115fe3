package com.zaltatro.task;

/**
 * Stop flag shared by a task, or a whole chain, and the code that wants to stop it. Running code
 * reads it at its own checkpoints.
 */
public class TaskInterrupter {
    private volatile boolean interrupted;

    public void interrupt() {
        interrupted = true;
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    void reset() {
        interrupted = false;
    }
}
