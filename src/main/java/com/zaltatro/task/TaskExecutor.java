package com.zaltatro.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs a list of named tasks on a thread of its own. The tasks are added by name and type, and
 * created by the task creators when the chain is built. The type tells how a task runs:
 * {@link #TYPE_ASYNC} and {@link #TYPE_ASYNC_LOW} tasks run beside the next ones,
 * {@link #TYPE_SYNC} tasks wait for every task before them, and a {@link #TYPE_GATE} task runs
 * like a sync task and then hands the tasks behind it to {@link #onTaskEvent}, where a subclass
 * may hold them back. Each run reuses the task objects, so a task that succeeded before may skip
 * its work.
 */
public class TaskExecutor {

    public static final int TYPE_ASYNC = 2;
    public static final int TYPE_ASYNC_LOW = 3;
    public static final int TYPE_SYNC = 4;
    public static final int TYPE_GATE = 5;

    private final String name;
    /** Set when the chain is stopped or marked interrupted. */
    protected final TaskInterrupter interrupter = new TaskInterrupter();
    private final List<TaskCreator> creators = new ArrayList<>();
    private final List<String[]> entries = new ArrayList<>();
    private final TaskQueue taskQueue = new TaskQueue();
    private final List<TaskBusEventListener> busListeners = new CopyOnWriteArrayList<>();
    private final List<TaskBusCallback> observers = new CopyOnWriteArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private volatile boolean running;
    private volatile boolean restarting;
    private volatile Thread thread;

    public TaskExecutor(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public TaskExecutor addCreator(TaskCreator creator) {
        if (creator != null) {
            creators.add(creator);
        }
        return this;
    }

    public TaskExecutor addTask(String taskName, int type) {
        return addTask(taskName, type, 1);
    }

    /** Adds a task by the name its creator knows, with its type and weight. */
    public TaskExecutor addTask(String taskName, int type, int weight) {
        entries.add(new String[]{taskName, String.valueOf(type), String.valueOf(weight)});
        return this;
    }

    /** Creates the added tasks; names no creator knows are left out. */
    public TaskExecutor build() {
        List<Task> tasks = new ArrayList<>();
        for (String[] entry : entries) {
            Task task = null;
            for (TaskCreator creator : creators) {
                task = creator.createTask(entry[0]);
                if (task != null) {
                    break;
                }
            }
            if (task == null) {
                TaskLog.log(name + " has no task " + entry[0]);
                continue;
            }
            task.setType(Integer.parseInt(entry[1]));
            task.setWeight(Integer.parseInt(entry[2]));
            task.owner = this;
            tasks.add(task);
        }
        taskQueue.tasks = Collections.unmodifiableList(tasks);
        return this;
    }

    public TaskQueue getTaskQueue() {
        return taskQueue;
    }

    public void addEventListener(TaskBusEventListener listener) {
        if (listener != null) {
            busListeners.add(listener);
        }
    }

    public void addBusCallback(TaskBusCallback callback) {
        if (callback != null) {
            observers.add(callback);
        }
    }

    public void setInterrupted(boolean interrupted) {
        if (interrupted) {
            interrupter.interrupt();
        } else {
            interrupter.reset();
        }
    }

    public boolean isInterrupted() {
        return interrupter.isInterrupted();
    }

    public boolean isRunning() {
        return running;
    }

    /** Marks the chain to be run again; the next start clears its interrupted mark. */
    public void setRestarting(boolean restarting) {
        this.restarting = restarting;
    }

    /** Runs the tasks on a new thread; does nothing while a run is going on. */
    public synchronized void start() {
        if (running) {
            return;
        }
        if (restarting) {
            restarting = false;
            interrupter.reset();
            for (Task task : taskQueue.getTasks()) {
                task.getInterrupter().reset();
            }
        }
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runAll();
                } finally {
                    running = false;
                    thread = null;
                }
            }
        }, name);
        thread.start();
    }

    /** Interrupts the chain and stops its tasks. */
    public void stop() {
        interrupter.interrupt();
        for (Task task : taskQueue.getTasks()) {
            task.stop();
        }
    }

    public void release() {
        stop();
        busListeners.clear();
        observers.clear();
        pool.shutdown();
    }

    private void runAll() {
        for (TaskBusEventListener listener : busListeners) {
            listener.onTaskBusStart();
        }
        List<Task> tasks = taskQueue.getTasks();
        List<Future<?>> pending = new ArrayList<>();
        for (int i = 0; i < tasks.size(); i++) {
            final Task task = tasks.get(i);
            int type = task.getType();
            if (type == TYPE_ASYNC || type == TYPE_ASYNC_LOW) {
                pending.add(pool.submit(new Runnable() {
                    @Override
                    public void run() {
                        execute(task);
                    }
                }));
                continue;
            }
            awaitAll(pending);
            if (type == TYPE_GATE) {
                task.setTasks(tasks.subList(i + 1, tasks.size()).toArray(new Task[0]));
                execute(task);
                // The tasks behind the gate are onTaskEvent's to run.
                return;
            }
            execute(task);
        }
        awaitAll(pending);
    }

    private static void awaitAll(List<Future<?>> pending) {
        for (Future<?> future : pending) {
            try {
                future.get();
            } catch (Exception e) {
                TaskLog.log("task failed: " + e);
            }
        }
        pending.clear();
    }

    /** Runs one task through its chain, or on its own when it belongs to none. */
    static void runTask(Task task) {
        if (task.owner != null) {
            task.owner.execute(task);
        } else {
            task.setSuccess(runQuietly(task));
        }
    }

    private void execute(Task task) {
        if (!task.isEnabled()) {
            task.setSuccess(true);
            return;
        }
        for (TaskBusEventListener listener : busListeners) {
            listener.onTaskStart(task);
        }
        boolean success = !interrupter.isInterrupted() && !task.getInterrupter().isInterrupted()
                && runQuietly(task);
        task.setSuccess(success);
        onTaskEvent(task);
    }

    private static boolean runQuietly(Task task) {
        try {
            return task.run();
        } catch (Exception e) {
            TaskLog.log(task.getName() + " failed: " + e);
            return false;
        }
    }

    /**
     * Reports the task that has run to the listeners: its progress reaches 100 when it
     * succeeded, then its end.
     */
    protected void onTaskEvent(TaskEvent event) {
        Task task = (Task) event;
        if (event.isSuccess()) {
            for (TaskBusEventListener listener : busListeners) {
                listener.onTaskProgress(task, 100);
            }
        }
        for (TaskBusEventListener listener : busListeners) {
            listener.onTaskFinish(task, event.isSuccess());
        }
    }

    /** The tasks of a built chain, in the order they were added. */
    public static class TaskQueue {
        private volatile List<Task> tasks = Collections.emptyList();

        public List<Task> getTasks() {
            return tasks;
        }
    }
}
