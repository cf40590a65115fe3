/*
 * Runs one clip's upload as a fixed chain of named steps: merge effects and watermark, build
 * covers and webp, upload them, upload the video, then publish. UploadTaskFactory builds each step
 * from its name. The chain's event listener turns step results into overall progress, a single
 * failure callback or a single success callback to UploadTaskListener. assignWeights runs when the
 * chain starts, and computeProgress then adds up each step's progress times its weight. On
 * success, the published video id is written back into the entity.
 */
package com.zaltatro.svmontage.upload;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.zaltatro.material.model.bean.VideoMaterialEntity;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.svpub.svImpl.SvMakeVideoCoverTask;
import com.zaltatro.svpub.svImpl.SvMakeWebpImgTask;
import com.zaltatro.svpub.svImpl.SvMergeEffectTask;
import com.zaltatro.svpub.svImpl.SvMergeWaterMarkTask;
import com.zaltatro.svpub.svImpl.SvUploadGifWebpCoverTask;
import com.zaltatro.svpub.svImpl.SvUploadListCoverTask;
import com.zaltatro.svpub.svImpl.SvUploadVideoCoverTask;
import com.zaltatro.svpub.svImpl.SvUploadVideoTask;
import com.zaltatro.task.Task;
import com.zaltatro.task.TaskBusCallback;
import com.zaltatro.task.TaskBusEventListener;
import com.zaltatro.task.TaskChain;
import com.zaltatro.task.TaskListener;

import java.util.List;

public class UploadTask implements Runnable {
    private TaskChain taskBus;
    private com.zaltatro.svpub.BaseSvTaskFactory taskFactory;
    private VideoMaterialEntity entity;
    private UploadTaskListener listener;
    private int progress = 0;
    /**
     * Nothing in this class sets needsDelay, so run takes the delayed branch only if something
     * else sets it.
     */
    private boolean needsDelay;
    /**
     * Both arrays are keyed by SvTaskUtils.getTaskId. UploadTaskFactory uses the same call to set
     * each task's id, which keeps the keys consistent.
     */
    private SparseIntArray taskWeights = new SparseIntArray();
    private SparseIntArray taskProgress = new SparseIntArray();


    public interface UploadTaskListener {
        void onTaskStart(UploadTask uploadTask);

        void onProgress(UploadTask uploadTask, int progress);

        void onTaskFinish(UploadTask uploadTask, Task task, boolean results);
    }


    /**
     * The chain is built here, so listener events are wired before setListener or run is called.
     * setListener must come before run, or early events go to a null listener.
     */
    protected UploadTask(VideoMaterialEntity entity) {
        this.entity = entity;
        taskFactory = new UploadTaskFactory(entity.trans());
        initTaskBus();
    }

    public static UploadTask create(VideoMaterialEntity entity) {
        return new UploadTask(entity);
    }

    @Override
    public void run() {
        // Both branches start the chain the same way. The only difference is the 500 ms sleep, and
        // an interrupt during the sleep is logged and the chain still starts.
        if (needsDelay && taskBus != null) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            startTaskBus(false);
        } else {
            startTaskBus(false);
        }
    }

    /**
     * Building the chain again on a non-null taskBus adds a second set of tasks and listeners.
     * startTaskBus calls this only when taskBus is null.
     */
    private void initTaskBus() {
        if (taskBus == null)
            taskBus = new TaskChain("SVUploadTaskBus");

        // addTask order sets the order in which steps run, and every name must be one that
        // UploadTaskFactory.createTask recognises, or no task is created for it.
        taskBus.addCreator(taskFactory)
                .addTask("com.zaltatro.fanxing.shortvideo.upload.SvClippingBeatVideoTask", 4)
                .addTask(SvMergeEffectTask.NAME, 5)
                .addTask(SvMergeWaterMarkTask.NAME, 2, 2)
                .addTask(SvMakeVideoCoverTask.NAME, 2, 1)
                .addTask(SvMakeWebpImgTask.NAME, 2, 1)
                .addTask(SvUploadVideoCoverTask.NAME, 2, 1)
                .addTask(SvUploadListCoverTask.NAME, 2, 1)
                .addTask(SvUploadGifWebpCoverTask.NAME, 2, 1)
                .addTask(SvUploadVideoTask.NAME, 2, 6)
                .addTask("com.zaltatro.fanxing.shortvideo.upload.SvPublishTask", 4).build();
        taskBus.addBusCallback(new TaskBusCallback() {
        });
        taskBus.addEventListener(new TaskBusEventListener() {
            @Override
            public void onTaskBusStart() {
                // Weights are reset each time the chain starts, so they cover exactly the tasks
                // queued for this run.
                assignWeights();
                if (LogUtil.DEBUG) {
                    LogUtil.debug("onTaskBusStart  ");
                }
                if (listener != null) {
                    listener.onTaskStart(UploadTask.this);
                }
            }

            @Override
            public void onTaskFinish(Task task, boolean isSucceed) {
                if (task == null) {
                    if (LogUtil.DEBUG) {
                        LogUtil.debug("onTaskFinish = task is Null");
                    }
                    return;
                }

                if (LogUtil.DEBUG) {
                    LogUtil.debug("onTaskFinish = " + task.getName() + "  isSucceed = " + isSucceed);
                }
                String name = task.getName();
                // Only a failure in the effect merge or the beat clipping step stops the chain and
                // reports failure. A failure in any other step is logged and the chain goes on.
                if (!isSucceed) {
                    if (TextUtils.equals(name, SvMergeEffectTask.NAME)
                            || TextUtils.equals(name, "com.zaltatro.fanxing.shortvideo.upload.SvClippingBeatVideoTask")) {
                        taskBus.setInterrupted(true);
                        if (listener != null) {
                            listener.onTaskFinish(UploadTask.this, task, false);
                        }
                    }
                } else {
                    // Success is reported once, when the publish step finishes. Earlier successful
                    // steps do not call the listener.
                    if ("com.zaltatro.fanxing.shortvideo.upload.SvPublishTask".equals(task.getName())) {
                        Bundle bundle = task.getInfo();
                        if (bundle != null) {
                            // The publish step's info bundle carries the server id under "id". If
                            // there is no bundle, videoId is left as it was.
                            entity.videoId = bundle.getString("id");
                        }
                        if (listener != null) {
                            listener.onTaskFinish(UploadTask.this, task, true);
                        }
                    }
                }
            }


            @Override
            public void onTaskStart(Task task) {
                if (task == null) {
                    return;
                }

                if (LogUtil.DEBUG) {
                    LogUtil.debug("onTaskStart  " + task.getName());
                }

                // After a merge or clipping failure has set the interrupted flag, the publish step
                // is stopped as it starts, so a broken video is never published.
                if (taskBus.isInterrupted() && "com.zaltatro.fanxing.shortvideo.upload.SvPublishTask".equals(task.getName())) {
                    task.getInterrupter().interrupt();
                }
            }

            @Override
            public void onTaskProgress(Task task, int count) {
                // count is the progress of this one step, and it is turned into overall progress
                // before being passed to the listener.
                progress = computeProgress(task, count);
                if (listener != null) {
                    listener.onProgress(UploadTask.this, progress);
                }

                if (LogUtil.DEBUG) {
                    LogUtil.debug("job progress: " + progress);
                }
            }
        });
        taskBus.addListener(new TaskListener() {
            @Override
            public void onTask(Task task) {
                if (task == null) {
                    if (LogUtil.DEBUG) {
                        LogUtil.debug("onTaskBlock = task is Null");
                    }
                } else {
                    if (LogUtil.DEBUG) {
                        LogUtil.debug("onTaskBlock  " + task.getName());
                    }

                }
            }
        });
    }


    private void startTaskBus(boolean block) {
        if (taskBus == null)
            initTaskBus();

        taskBus.setEnabled(block);
        taskBus.start();
    }


    public void setListener(UploadTaskListener listener) {
        this.listener = listener;
    }

    private synchronized void recordTaskProgress(Task task, int progress) {
        int taskId = com.zaltatro.svpub.SvTaskUtils.getTaskId(task);
        taskProgress.put(taskId, progress);
    }


    /**
     * Stores this step's latest value, then adds weight × progress / 100 over every weighted step.
     * Steps that have not reported yet read as 0 from the SparseIntArray. Both methods synchronize
     * on this object, so the store and the sum are not interleaved.
     */
    public synchronized int computeProgress(Task task, int progress) {
        recordTaskProgress(task, progress);
        int count = taskWeights.size();
        int temp = 0;
        // weighted sum of the progress of every task in the bus
        for (int i = 0; i < count; i++) {
            int taskId = taskWeights.keyAt(i);
            int weight = taskWeights.valueAt(i);
            // Each term is cut down to an int on its own. With weight 10, a step at 55 adds 5, not
            // 5.5.
            temp += (int) (taskProgress.get(taskId) * weight / 100f);
            if (LogUtil.DEBUG) {
                LogUtil.debug("countJobProgress: " + temp);
            }
        }
        return temp;
    }

    /**
     * Gives every queued task the same weight. If the queue is empty, no weights are set and
     * progress stays 0.
     */
    public void assignWeights() {
        taskWeights.clear();
        List<Task> taskList = taskBus.getTaskQueue().getTasks();
        int count = taskList.size();
        if (count > 0) {
            // 100 divided by the task count, rounded. Ten tasks give 10 each, for a total of 100.
            // Three would give 33 each, so full progress would reach only 99.
            int weight = Math.round(1f / count * 100f);
            if (LogUtil.DEBUG) {
                LogUtil.debug("task weight: " + weight + ",count = " + count);
            }
            for (Task task : taskList) {
                int taskId = com.zaltatro.svpub.SvTaskUtils.getTaskId(task);
                taskWeights.put(taskId, weight);
            }
        }
    }

    public String getLocalId() {
        return entity.localId;
    }

    public VideoMaterialEntity getEntity() {
        return entity;
    }

    /**
     * Always false, so UploadManager treats every reported failure as final.
     */
    public boolean canRetry() {
        return false;
    }

}
