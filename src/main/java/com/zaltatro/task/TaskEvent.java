package com.zaltatro.task;

/**
 * What a chain reports when one of its tasks has run: the task's type, whether it succeeded, and
 * for a gate task (type {@link TaskExecutor#TYPE_GATE}) the tasks that wait behind it.
 */
public interface TaskEvent {
    int getType();

    boolean isSuccess();

    Task[] getTasks();
}
