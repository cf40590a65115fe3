/*
 * Runs tasks as a chain of gates on top of TaskExecutor. When a gate event arrives and the chain
 * is enabled, a TaskGate is made from it, listeners are told of the task, and the gate is held
 * until next releases it. When disabled, the event's tasks run straight through TaskUtils.runTasks
 * with no gate.
 */
package com.zaltatro.task;

import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.task.Task;
import com.zaltatro.task.TaskEvent;
import com.zaltatro.task.TaskExecutor;
import com.zaltatro.task.TaskGate;
import com.zaltatro.task.TaskUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务链
 */
public class TaskChain extends TaskExecutor implements TaskListener {
    private boolean enabled = true;
    private List<TaskListener> listeners = new ArrayList<TaskListener>();
    private TaskGate current = null;
    private boolean running = false;


    public TaskChain(String name) {
        super(name);
    }

    public void addListener(TaskListener listener) {
        listeners.add(listener);
    }

    public void next() {
        LogUtil.debug("==TaskLog==", " next  ");
        // If no gate is pending, running stays true, so the next gate event releases its gate at
        // once instead of holding it.
        running = true;
        if (current != null) {
            TaskGate gate = current;
            current = null;
            gate.release();
            running = false;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean hasCurrent() {
        return current != null;
    }

    @Override
    public void onTask(Task task) {
        if (listeners != null && !listeners.isEmpty()) {
            for (TaskListener listener : listeners) {
                listener.onTask(task);
            }
        }
    }

    @Override
    protected void onTaskEvent(TaskEvent event) {
        super.onTaskEvent(event);
        if (event.getType() == TYPE_GATE) {
            Task[] tasks = event.getTasks();
            if (enabled) {
                if (tasks.length != 0) {
                    // An empty task array keeps the previous gate in current.
                    current = TaskUtils.createGate(event, interrupter);
                }
                if (current != null) {
                    if (running) {
                        current.release();
                    }

                    if (!running && event.isSuccess()) {
                        // The event itself is passed as the Task, so gate events must also be
                        // Tasks.
                        onTask((Task) event);
                        current.hold();
                    }
                }
            } else {
                TaskUtils.runTasks(tasks, interrupter);
            }
        }
    }
}
