package com.zaltatro.task;

/**
 * Told when a chain stops at a gate task and waits for {@link TaskChain#next()}.
 */
public interface TaskListener {

    void onTask(Task task);
}
