/*
 * Runs the short-video upload task chain on whatever thread executes it. The first run builds a
 * TaskChain from SVUploadTaskCreator and named tasks, then starts it. The listeners attached to
 * the chain log activity, turn certain finished tasks into state-change notifications, and flag
 * the chain for restart after merge or clipping failures. After setListener, a later run skips the
 * build and starts the existing chain again with setEnabled(false). recycle releases the chain and
 * clears the reference, so the next run builds a new one.
 */
package com.zaltatro.fanxing.shortvideo.upload;

import android.os.Bundle;

import com.zaltatro.task.TaskBusCallback;
import com.zaltatro.task.TaskBusEventListener;
import com.zaltatro.task.Task;
import com.zaltatro.task.TaskLog;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.upload.listener.UploadListener;
import com.zaltatro.task.TaskChain;
import com.zaltatro.task.TaskListener;

public class UploadTaskRunner implements Runnable {

    private TaskChain taskBus;
    private SVUploadTaskCreator taskCreator;
    private RecordSession session;
    private UploadListener listener;
    private boolean autoStart;
    private boolean restarting;

    public UploadTaskRunner(UploadListener listener, RecordSession record, boolean autoStart) {
        this.listener = listener;
        this.session = record;
        this.autoStart = autoStart;
        this.taskCreator = new SVUploadTaskCreator(session, this.listener);
    }

    /**
     * Changing the listener marks the runner as restarting and clears autoStart. The next run then
     * reuses the existing chain, and any later rebuild starts it disabled.
     */
    public void setListener(final UploadListener listener) {
        this.listener = listener;
        restarting = true;
        autoStart = false;

        taskCreator.setListener(this.listener);
    }

    @Override
    public void run() {
        // The restart path waits 500 ms before starting. An interruption only prints the stack
        // trace, and the start still happens.
        if (restarting && taskBus != null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            startTaskBus(false);
        } else {
            buildTaskBus();
            startTaskBus(autoStart);
        }
    }

    /**
     * Without a creator nothing is built and taskBus keeps its previous value. If that value is
     * null, startTaskBus logs the error and returns.
     */
    private void buildTaskBus() {
        if (taskCreator == null) {
            TaskLog.log("uploadTaskCreator not build exception");
            return;
        }

        taskBus = new TaskChain("SVUploadTaskBus");
        taskBus.addCreator(taskCreator)
                .addTask("MakeVideoCoverTask", 4)
                .addTask("ClippingBeatVideoTask", 4)
                .addTask("MergeEffectTask", 4)
                .addTask("MakeCoverTask", 3, 1)
                .build();

        taskBus.addBusCallback(new TaskBusCallback() {


        });

        taskBus.addEventListener(new TaskBusEventListener() {

            @Override
            public void onTaskStart(Task task) {
                if (task == null) {
                    return;
                }

                TaskLog.log("onTaskStart  " + task.getName());

                // While the chain is running, a task named PublishTask is interrupted as soon as
                // it starts, before the listener hears of it.
                if (taskBus.isRunning()) {
                    if ("PublishTask".equals(task.getName())) {
                        task.getInterrupter().interrupt();
                    }
                }

                if (listener != null) {
                    listener.onTaskStart(task);
                }
            }

            @Override
            public void onTaskBusStart() {
                TaskLog.log("onTaskBusStart  ");
            }

            @Override
            public void onTaskFinish(Task task, boolean isSucceed) {
                if (task == null) {
                    TaskLog.log("onTaskFinish = task is Null");
                    return;
                }

                TaskLog.log("onTaskFinish = " + task.getName() + "  isSucceed = " + isSucceed);

                // Successful tasks with id 4 or 2 each send a fixed state code and an empty Bundle
                // to the listener. Other ids send nothing here.
                int taskId = task.getTaskId();

                if (taskId == 4 && isSucceed) {
                    Bundle bundle = new Bundle();
                    listener.onStateChanged(32792, 1, bundle);
                }


                if (taskId == 2 && isSucceed) {
                    Bundle bundle = new Bundle();
                    listener.onStateChanged(32770, 100, bundle);
                }

                // A failed task reaches onTaskFailed first and then onTaskFinish, so the listener
                // gets both calls in that order.
                if (!isSucceed) {

                    // a failed merge or clipping task marks the bus for a restart
                    switch (task.getName()) {
                        case "MergeCanvasVideoTask":
                        case "ClippingBeatVideoTask":
                        case "MergeEffectTask":
                        case "MergeBeatVideoTask":
                            // This only flags the chain; the runner's own restarting field is set
                            // only by setListener.
                            taskBus.setRestarting(true);
                            break;
                    }

                    if (listener != null) {
                        listener.onTaskFailed(task);
                    }
                }

                if (listener != null) {
                    listener.onTaskFinish(task);
                }
            }


            @Override
            public void onTaskProgress(Task task, int progress) {

            }

        });

        // This listener only logs the tasks that TaskChain passes to onTask.
        taskBus.addListener(new TaskListener() {

            @Override
            public void onTask(Task task) {
                if (task == null) {
                    TaskLog.log("onTaskBlock = task is Null");
                    return;
                }
                TaskLog.log("onTaskBlock  " + task.getName());
            }
        });

    }

    /**
     * Stops the chain without releasing it, so a later run can start it again; recycle is the call
     * that drops it.
     */
    public void stop() {
        if (taskBus != null) {
            taskBus.stop();
        }
    }

    private void startTaskBus(boolean autoStart) {
        if (taskBus == null) {
            Logger.error("==TaskLog==", "uploadProject not build exception");
            return;
        }
        // autoStart only decides setEnabled; start is called either way.
        taskBus.setEnabled(autoStart);
        taskBus.start();
    }

    public TaskChain getTaskBus() {
        return taskBus;
    }

    public void recycle() {

        TaskLog.log(" recycle  ");
        if (taskBus != null) {
            taskBus.release();
            taskBus = null;
        }
    }

}
