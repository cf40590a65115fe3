/*
 * A process-wide singleton that keeps two queues. One holds clip upload tasks, each run by
 * runNext. The other holds montage sessions, published in order by publishNextSession.
 * SMUploadService calls both on its worker thread. Results come back through the task listener and
 * are sent to the UI as EventBus events. busy stops new clip uploads, and running keeps publishes
 * from overlapping.
 */
package com.zaltatro.svmontage.upload;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.material.model.bean.VideoMaterialEntity;
import com.zaltatro.shortvideo.common.app.AppContextHolder;
import com.zaltatro.fanxing.shortvideo.utils.NumberUtils;
import com.zaltatro.svmontage.SMLvSession;
import com.zaltatro.svmontage.upload.event.LvPublishEvent;
import com.zaltatro.svmontage.upload.event.UploadFailedEvent;
import com.zaltatro.svmontage.upload.event.UploadProgressEvent;
import com.zaltatro.svmontage.upload.event.UploadSuccessEvent;
import com.zaltatro.task.Task;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class UploadManager {

    /**
     * volatile lets the double-checked lock in getInstance work: no thread sees a partly built
     * instance.
     */
    private static volatile UploadManager instance;

    /**
     * In the code shown, busy is set to true only after a failure that cannot be retried. From
     * then on runNext does nothing.
     */
    private boolean busy = false;
    private UploadTask currentTask;
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * runNext polls clip tasks in FIFO order, and each is removed once polled. The listener adds
     * finished tasks to failedTasks or succeededTasks.
     */
    private ConcurrentLinkedQueue<UploadTask> pendingTasks = new ConcurrentLinkedQueue<>();
    private ConcurrentLinkedQueue<UploadTask> failedTasks = new ConcurrentLinkedQueue<>();
    private CopyOnWriteArrayList<UploadTask> succeededTasks = new CopyOnWriteArrayList<>();
    private ConcurrentLinkedQueue<SMLvSession> pendingSessions = new ConcurrentLinkedQueue<>();
    /**
     * Keeps every entity ever passed to enqueue. This class only adds to it, and getEntities
     * returns the live list.
     */
    private CopyOnWriteArrayList<VideoMaterialEntity> entities = new CopyOnWriteArrayList<>();

    public static UploadManager getInstance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }

    private UploadManager() {

    }

    public void enqueue(VideoMaterialEntity entity) {
        entities.add(entity);
        UploadTask task = UploadTask.create(entity);
        pendingTasks.add(task);
    }

    public List<VideoMaterialEntity> getEntities() {
        return entities;
    }

    public synchronized boolean isBusy() {
        return busy;
    }

    public synchronized void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * Starts at most one pending task per call. It runs on the calling thread, and on the service
     * that is the IntentService worker.
     */
    public void runNext() {
        if (isBusy()) {
            return;
        }
        currentTask = pendingTasks.poll();
        if (currentTask != null) {
            currentTask.setListener(new UploadTask.UploadTaskListener() {
                @Override
                public void onTaskStart(UploadTask uploadTask) {

                }

                @Override
                public void onProgress(UploadTask uploadTask, int progress) {
                    try {
                        EventBus.getDefault().post(new UploadProgressEvent(uploadTask.getLocalId(),progress));
                    } catch (Throwable e) {}
                }

                @Override
                public void onTaskFinish(UploadTask uploadTask, Task task, boolean isSucceed) {
                    if (isSucceed) {
                        succeededTasks.add(uploadTask);
                        try {
                            EventBus.getDefault().post(new UploadSuccessEvent(uploadTask.getLocalId(), uploadTask.getEntity()));
                        } catch (Throwable e) {}
                    } else {
                        failedTasks.add(uploadTask);
                        // canRetry always returns false, so every failure UploadTask reports sets
                        // busy and posts UploadFailedEvent.
                        if (!uploadTask.canRetry()) {
                            setBusy(true);
                            if (isBusy()) {
                                try {
                                    EventBus.getDefault().post(new UploadFailedEvent(uploadTask.getLocalId(), uploadTask.getEntity()));
                                } catch (Throwable e) {}
                            }
                        }
                    }
                }
            });
            // busy is checked again right before run. The task has already been polled, so if busy
            // became true in between, this task is dropped.
            if (!isBusy()) {
                currentTask.run();
            }
        }
    }


    public void addSession(SMLvSession session) {
        if (session != null) {
            pendingSessions.add(session);
        }
    }

    /**
     * running allows one publish at a time. It is reset when the call finishes, on every path.
     */
    public void publishNextSession() {
        if (!isRunning()) {
            setRunning(true);
            // peek, not poll: the session leaves the queue only when publishSession succeeds, so a
            // failed session stays at the head and is tried again on the next call.
            SMLvSession session = pendingSessions.peek();
            if (session != null && session.isPrepared()) {
                // A session without a positive lvid first gets one from the server. If that
                // request fails, nothing is posted and the session waits for the next call.
                if (session.lvid <= 0) {
                    LvIdRequest request = new LvIdRequest(AppContextHolder.getContext());
                    FxProtocolClient.ResultHandler handler = request.requestLvId();
                    if (handler.isRequestSuccess()) {
                        // If getData returns null, String.valueOf turns it into "null", which does
                        // not parse, so lvid becomes 0 and publishing still goes ahead.
                        session.lvid = parseLongOrZero(String.valueOf(handler.getData()));
                        publishSession(session);
                    }
                } else {
                    publishSession(session);
                }
            } else {
                // Sent for an empty queue as well, so subscribers can get a null session with
                // success false and code 1.
                EventBus.getDefault().post(new LvPublishEvent(session, false, 1));
            }
            setRunning(false);
        }
    }

    /**
     * Trims and then parses. " 42 " gives 42, while "4.2" or "null" throws NumberFormatException
     * and gives 0.
     */
    private static long parseLongOrZero(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void publishSession(SMLvSession session) {
        LvPublishRequest request = new LvPublishRequest(AppContextHolder.getContext());
        // session.trans builds the SMLvVideoBody that LvPublishRequest serializes.
        FxProtocolClient.ResultHandler handler = request.publishBody(session.trans());
        boolean isSucceed = handler.isRequestSuccess();
        if (isSucceed) {
            // Only a successful publish removes the session, so the next call moves on to the
            // following one.
            pendingSessions.remove(session);
            setRunning(false);
        }

        // Sent on success and on failure, with the server code from the handler.
        EventBus.getDefault().post(new LvPublishEvent(session, isSucceed, handler.code));
    }

    public boolean setRunning(boolean value) {
        return running.getAndSet(value);
    }

    public boolean isRunning() {
        return running.get();
    }
}
