package com.zaltatro.task;

/** Creates the tasks of a chain from the names given to addTask; null for a name it lacks. */
public interface TaskCreator {
    Task createTask(String name);
}
