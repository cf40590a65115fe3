package com.zaltatro.task;

/** Helpers of {@link TaskChain} for the tasks that wait behind a gate task. */
public class TaskUtils {

    /** A gate over the tasks that wait behind the event's task. */
    public static TaskGate createGate(TaskEvent event, TaskInterrupter interrupter) {
        return new TaskGate(event.getTasks(), interrupter);
    }

    /**
     * Runs the tasks one after the other on the calling thread, each reported to the listeners of
     * its chain as any other. The chain's interrupter ends the run.
     */
    public static void runTasks(Task[] tasks, TaskInterrupter interrupter) {
        if (tasks == null) {
            return;
        }
        for (Task task : tasks) {
            if (interrupter != null && interrupter.isInterrupted()) {
                return;
            }
            TaskExecutor.runTask(task);
        }
    }
}
