package com.zaltatro.task;

import android.os.Bundle;

/**
 * One step of a {@link TaskChain}. A chain keeps its task objects between runs, so a task can
 * return at once from {@link #run()} when {@link #isSuccess()} tells that an earlier run did the
 * work. The task is its own {@link TaskEvent} once it has run.
 */
public abstract class Task implements TaskEvent {

    private static final Task[] NO_TASKS = new Task[0];

    private final String name;
    private int taskId;
    private int type;
    private int weight;
    private volatile boolean success;
    private int errorType;
    private int errorCode;
    private Bundle info;
    private Task[] followers = NO_TASKS;
    TaskExecutor owner;
    protected final TaskInterrupter interrupter = new TaskInterrupter();

    public Task(String name) {
        this.name = name;
    }

    /** Does the work; true when it succeeded. */
    public abstract boolean run() throws Exception;

    /** Asks a running task to stop; subclasses also cancel the work they started. */
    public void stop() {
        interrupter.interrupt();
    }

    /** False when the task's session does not need it; the chain then passes over it. */
    public boolean isEnabled() {
        return true;
    }

    public String getName() {
        return name;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    @Override
    public int getType() {
        return type;
    }

    void setType(int type) {
        this.type = type;
    }

    /** The weight given to the task when it was added to its chain (1 unless given). */
    public int getWeight() {
        return weight;
    }

    void setWeight(int weight) {
        this.weight = weight;
    }

    /** Result of the last run; false before the first. */
    @Override
    public boolean isSuccess() {
        return success;
    }

    void setSuccess(boolean success) {
        this.success = success;
    }

    /** Records why the task failed: a category of error and the code that came with it. */
    public void setErrorInfo(int errorType, int errorCode) {
        this.errorType = errorType;
        this.errorCode = errorCode;
    }

    public int getErrorType() {
        return errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** Results the task hands on to the chain's listeners; null when it has none. */
    public Bundle getInfo() {
        return info;
    }

    protected void setInfo(Bundle info) {
        this.info = info;
    }

    public TaskInterrupter getInterrupter() {
        return interrupter;
    }

    @Override
    public Task[] getTasks() {
        return followers;
    }

    void setTasks(Task[] followers) {
        this.followers = followers == null ? NO_TASKS : followers;
    }

    @Override
    public String toString() {
        return name;
    }
}
