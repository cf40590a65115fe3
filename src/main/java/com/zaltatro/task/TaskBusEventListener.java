package com.zaltatro.task;

/** Follows a chain's run: its start, and the start, progress and end of each task. */
public interface TaskBusEventListener {
    void onTaskBusStart();

    void onTaskStart(Task task);

    void onTaskProgress(Task task, int progress);

    void onTaskFinish(Task task, boolean isSucceed);
}
