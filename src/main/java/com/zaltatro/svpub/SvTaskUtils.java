package com.zaltatro.svpub;

import com.zaltatro.task.Task;

/** Helpers shared by the publish task factories. */
public class SvTaskUtils {

    /**
     * The id of a task, taken from its name, so that a task built again for a retry keeps the key
     * its weight and progress are stored under.
     */
    public static int getTaskId(Task task) {
        return task == null || task.getName() == null ? 0 : task.getName().hashCode();
    }
}
