/*
 * Holds upload tasks in a waiting queue and a running queue, both thread-safe FIFO queues, and
 * runs started tasks on a shared thread pool. UploadManager drives it: enqueue and pollNext move
 * tasks through the waiting queue, addRunning puts one in the running queue and calls startUpload
 * on a worker, and removeUpload takes a task out of both queues. startUpload and cancelUpload are
 * not defined here and come through UploadOwner. Events go to the manager's Dispatcher.
 */
package com.zaltatro.upload.model;

import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.upload.UploadManager;
import com.zaltatro.upload.listener.UploadListener;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 任务列表
 * 请实现自己的队列，继承本类
 *
 */
public abstract class UploadQueue implements UploadOwner {


    private LinkedBlockingQueue<BaseUpload> waitingQueue = new LinkedBlockingQueue<>();
    private LinkedBlockingQueue<BaseUpload> runningQueue = new LinkedBlockingQueue<>();
    /**
     * A cached pool sets no thread limit of its own; the number of tasks passed in is limited by
     * the five-task cap in UploadManager.runNext.
     */
    private final ExecutorService workers = Executors.newCachedThreadPool();

    public UploadListener getListener() {
        return UploadManager.getInstance().getDispatcher();
    }

    public void removeUpload(BaseUpload upload) {

        // A running task is stopped and marked paused before it is taken out of the queues.
        if (upload.getUploadStatus() == BaseUpload.STATUS_RUNNING) {
            cancelUpload(upload);
            upload.pauseUpload();
        }

        // Both queues are searched by uploadId, and only the first match in each is removed,
        // firing onRemove for each one. LinkedBlockingQueue iterators are weakly consistent, so
        // removing during the loop does not throw, and the break ends the loop right after.
        Iterator<BaseUpload> iterator1 = waitingQueue.iterator();
        Iterator<BaseUpload> iterator2 = runningQueue.iterator();

        BaseUpload uploadTmp;
        while (iterator1.hasNext()) {
            uploadTmp = iterator1.next();
            if (uploadTmp.uploadId == upload.uploadId) {
                if (getListener() != null) {
                    getListener().onRemove(uploadTmp);
                }
                LogUtil.error("UploadManager remove for mUploadWaitingQueue uploadId=%s", uploadTmp.uploadId);
                waitingQueue.remove(uploadTmp);
                break;
            }
        }

        while (iterator2.hasNext()) {
            uploadTmp = iterator2.next();
            if (uploadTmp.uploadId == upload.uploadId) {
                if (getListener() != null) {
                    getListener().onRemove(uploadTmp);
                }
                LogUtil.error("UploadManager remove for mUploadRunningQueue uploadId=%s", uploadTmp.uploadId);
                runningQueue.remove(uploadTmp);
                break;
            }
        }
    }

    /**
     * 加入等待队列
     */
    public void enqueue(BaseUpload upload) {
        // LinkedBlockingQueue rejects null, so a null upload throws NullPointerException here.
        waitingQueue.add(upload);
    }


    /**
     * Moves the task to the running queue and runs it through the owner on a worker thread.
     */
    public void addRunning(final BaseUpload upload) {
        runningQueue.add(upload);
        workers.execute(new Runnable() {
            @Override
            public void run() {
                startUpload(upload);
            }
        });
    }

    /**
     * Stops the task if it runs and takes it out of the waiting queue.
     */
    public void cancel(BaseUpload upload) {
        cancelUpload(upload);
        // remove matches by equals, which BaseUpload does not override, so only this same object
        // is removed and not another object with the same uploadId.
        waitingQueue.remove(upload);
    }

    /**
     * 获取队列头部，删除并返回
     */
    public BaseUpload pollNext() {
        return waitingQueue.poll();
    }

    public LinkedBlockingQueue<BaseUpload> getWaitingQueue() {
        return waitingQueue;
    }

    /**
     * 运行中的视频
     */
    public LinkedBlockingQueue<BaseUpload> getRunningQueue() {
        return runningQueue;
    }

    /**
     * 获取运行的队列中id为 uploadId 的任务
     */
    public BaseUpload findRunningUpload(long uploadId) {
        Iterator<BaseUpload> iterator = getRunningQueue().iterator();
        BaseUpload uploadTmp;
        while (iterator.hasNext()) {
            uploadTmp = iterator.next();
            if (uploadTmp.uploadId == uploadId) {
                return uploadTmp;
            }
        }
        return null;
    }


    /**
     * 在等待队列中找到Id为uploadId的任务并返回
     */
    public BaseUpload findWaitingUpload(long uploadId) {
        // 在等待队列中找到,返回该任务
        Iterator<BaseUpload> iterator = getWaitingQueue().iterator();
        BaseUpload uploadTmp;
        while (iterator.hasNext()) {
            uploadTmp = iterator.next();
            if (uploadTmp.uploadId == uploadId) {
                return uploadTmp;
            }
        }
        return null;
    }

    public BaseUpload findUpload(long uploadId) {
        // The running queue is checked first, so if an id is in both queues the running entry is
        // returned.
        BaseUpload upload = findRunningUpload(uploadId);
        if (upload !=null)
            return upload;
        return findWaitingUpload(uploadId);
    }

    /**
     * 是否有处于运行的不并发的任务
     */
    public boolean hasNonConcurrentRunning() {
        // Linear scan; any running task with isConcurrent false makes the result true.
        Iterator<BaseUpload> iterator = getRunningQueue().iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().isConcurrent)
                return true;
        }
        return false;
    }

}
