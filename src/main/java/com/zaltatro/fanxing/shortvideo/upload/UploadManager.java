package com.zaltatro.fanxing.shortvideo.upload;

import android.os.Bundle;
import android.util.SparseIntArray;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.UploadView;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.upload.listener.UploadListener;
import com.zaltatro.fanxing.shortvideo.upload.listener.VideoUploadListener;
import com.zaltatro.shortvideoapp.module.preupload.StopWatch;
import com.zaltatro.task.Task;
import com.zaltatro.task.TaskBusEventListener;
import com.zaltatro.task.TaskChain;

import java.util.ArrayList;
import java.util.List;

/**
 * Publishes one short video at a time. The publish screen prepares the session first: the merge
 * steps run ahead in an {@link UploadTaskRunner} while the user writes the title. Publishing then
 * runs the remaining steps (the uploads and the publish call) in a chain of
 * {@link SVUploadTaskCreator} tasks, and hands every state to the upload view and the listener.
 * The files go through {@link com.zaltatro.upload.UploadManager}, the shared upload queue.
 */
public class UploadManager implements UploadListener {

    private static final String TAG = "UploadManager";

    /** The merge steps that the pre-upload runs, in the order of {@link UploadTaskRunner}. */
    private static final String[] MERGE_TASKS = {
            "MakeVideoCoverTask", "ClippingBeatVideoTask", "MergeEffectTask", "MakeCoverTask"};

    /** The steps after the merge; each task skips itself where the session does not need it. */
    private static final String[] UPLOAD_TASKS = {
            "MergeCostarVideo", "MakeCostarVideoCoverTask", "MakeCostarListCoverTask",
            "MakeWebpImgTask", "MergeWaterMarkTask", "UploadVideoCoverTask", "UploadListCoverTask",
            "UploadGifWebpCoverTask", "UploadCostarVideoCoverTask", "UploadCostarListCoverTask",
            "UploadCostarFileTask", "UploadUserAudioTask", "UploadVideoTask"};

    private static final int STATE_SUCCEED = 0x8000;
    private static final int STATE_FAILED = 0x4000;
    /** PublishTask's success state (step 8). */
    private static final int STATE_PUBLISHED = STATE_SUCCEED | 8;
    /** MergeEffectTask's success state (step 2): the video is transcoded. */
    private static final int STATE_MERGED = STATE_SUCCEED | 2;

    /** Time spent merging and uploading, from start to the end of the publish. */
    public final StopWatch synthesisTimer = new StopWatch();
    /** Time of the whole making of the video, from entering the recorder to the end. */
    public final StopWatch processTimer = new StopWatch();
    /** Time from opening the material picker; reset when the recorder opens. */
    public final StopWatch uploader = new StopWatch();
    public final RecordInfo recordInfo = new RecordInfo();
    public final ReportInfo reportInfo = new ReportInfo();
    public final PublishTracker tracker = new PublishTracker();
    /** The queue that carries the files. */
    public final com.zaltatro.upload.UploadManager uploadQueue = com.zaltatro.upload.UploadManager.getInstance();

    private RecordSession session;
    private UploadTaskRunner preUploader;
    private TaskChain publishChain;
    private boolean mergeDone;
    private volatile boolean uploading;
    private volatile boolean cancelled;
    private boolean failed;
    private UploadView uploadView;
    private VideoUploadListener uploadListener;
    private List<Integer> uiHandlerList = new ArrayList<>();
    private final SparseIntArray stepProgress = new SparseIntArray();
    private int lastState;
    private Bundle lastBundle;

    private static class InstanceHolder {
        private static final UploadManager INSTANCE = new UploadManager();
    }

    public static UploadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private UploadManager() {
    }

    /** The recorder opened: the making of a new video starts. */
    public void onEnterRecord() {
        processTimer.reset();
        processTimer.start();
    }

    /** Drops what is left of a finished publish before a new recording; a running one stays. */
    public synchronized void prepare() {
        if (uploading) {
            return;
        }
        cancelPreUpload();
        session = null;
        failed = false;
        stepProgress.clear();
    }

    /** Starts the merge steps of the session ahead of the publish. */
    public synchronized void prepare(RecordSession recordSession) {
        if (uploading || recordSession == null) {
            return;
        }
        cancelPreUpload();
        session = recordSession;
        mergeDone = false;
        cancelled = false;
        failed = false;
        stepProgress.clear();
        synthesisTimer.reset();
        synthesisTimer.start();
        preUploader = new UploadTaskRunner(this, recordSession, false);
        preUploader.run();
    }

    /** True while the merge steps of the prepared session still run. */
    public synchronized boolean hasPendingTask() {
        return preUploader != null && preUploader.getTaskBus() != null && preUploader.getTaskBus().isRunning();
    }

    /** True when the prepared session is merged, so that only the uploads are left. */
    public synchronized boolean isVideoOnly() {
        return mergeDone;
    }

    public synchronized void cancelPreUpload() {
        if (preUploader != null) {
            preUploader.stop();
            preUploader.recycle();
            preUploader = null;
        }
    }

    /** Publishes the prepared session: the merge is run again only where it did not finish. */
    public synchronized void start() {
        if (session == null || uploading) {
            return;
        }
        runChain(session, !mergeDone, true);
    }

    /**
     * Uploads the session from the start. With publish the video is then published; without, the
     * listener gets onComplete once the video is up and the caller publishes it itself.
     */
    public synchronized void upload(RecordSession recordSession, boolean publish) {
        if (recordSession == null) {
            return;
        }
        stopChain();
        cancelPreUpload();
        session = recordSession;
        mergeDone = false;
        synthesisTimer.reset();
        synthesisTimer.start();
        runChain(recordSession, true, publish);
    }

    private void runChain(RecordSession recordSession, boolean withMerge, boolean publish) {
        cancelled = false;
        failed = false;
        uploading = true;
        List<String> names = new ArrayList<>();
        if (withMerge) {
            for (String name : MERGE_TASKS) {
                names.add(name);
            }
        }
        for (String name : UPLOAD_TASKS) {
            names.add(name);
        }
        if (publish) {
            names.add("PublishTask");
        }
        final TaskChain chain = new TaskChain("SVPublishTaskBus");
        chain.addCreator(new SVUploadTaskCreator(recordSession, this));
        for (String name : names) {
            chain.addTask(name, 4);
        }
        chain.build();
        final boolean waitForPublish = publish;
        chain.addEventListener(new TaskBusEventListener() {
            @Override
            public void onTaskBusStart() {
            }

            @Override
            public void onTaskStart(Task task) {
                UploadManager.this.onTaskStart(task);
            }

            @Override
            public void onTaskProgress(Task task, int progress) {
            }

            @Override
            public void onTaskFinish(Task task, boolean isSucceed) {
                if (!isSucceed) {
                    onTaskFailed(task);
                } else if (!waitForPublish && "UploadVideoTask".equals(task.getName())) {
                    onUploadEnd();
                }
                UploadManager.this.onTaskFinish(task);
            }
        });
        publishChain = chain;
        chain.start();
    }

    /** Tells the view and the listener that the publish began. */
    public void notifyStarted() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("session", session);
        onStateChanged(1, 0, bundle);
    }

    /** Stops the running steps; the session stays for a retry. */
    public synchronized void stop() {
        stopChain();
        uploading = false;
    }

    private void stopChain() {
        cancelled = true;
        if (publishChain != null) {
            publishChain.release();
            publishChain = null;
        }
    }

    /** Ends everything and forgets the session, the view and the listener. */
    public synchronized void release() {
        stop();
        cancelPreUpload();
        session = null;
        mergeDone = false;
        uploadView = null;
        uploadListener = null;
        stepProgress.clear();
        lastBundle = null;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void setUploadListener(VideoUploadListener listener) {
        this.uploadListener = listener;
    }

    /** Shows the view, with the last state when a publish already runs. */
    public void setUploadView(UploadView view) {
        this.uploadView = view;
        if (view == null) {
            return;
        }
        view.show();
        if (lastBundle != null) {
            view.updateStatus(lastState, getProgress(), lastBundle);
        }
    }

    public boolean isUploadViewShown() {
        return uploadView != null && uploadView.isShowing();
    }

    public List<Integer> getUiHandlerList() {
        return uiHandlerList;
    }

    /** The steps whose progress makes up the progress shown (6 video, 7 covers, 8 publish ...). */
    public void setUiHandlerList(List<Integer> list) {
        this.uiHandlerList = list == null ? new ArrayList<Integer>() : list;
    }

    /** The mean progress of the shown steps, 0 to 100. */
    public synchronized int getProgress() {
        if (uiHandlerList.isEmpty()) {
            return 0;
        }
        int sum = 0;
        for (Integer step : uiHandlerList) {
            sum += stepProgress.get(step, 0);
        }
        return sum / uiHandlerList.size();
    }

    @Override
    public void onStateChanged(int state, int progress, Bundle bundle) {
        int step = state & ~(STATE_SUCCEED | STATE_FAILED);
        synchronized (this) {
            if ((state & STATE_FAILED) == 0 && progress > stepProgress.get(step, 0)) {
                stepProgress.put(step, Math.min(progress, 100));
            }
            if ((state & STATE_FAILED) != 0) {
                failed = true;
            }
        }
        if (state == STATE_MERGED) {
            mergeDone = true;
            if (uploadListener != null) {
                uploadListener.onTranscodeReady();
            }
        }
        Bundle data = bundle == null ? new Bundle() : bundle;
        lastState = state;
        lastBundle = data;
        if (uploadListener != null) {
            if (step == 3) {
                uploadListener.onThumbnail(bundle);
            }
            uploadListener.onProgress(getProgress());
        }
        if (state == STATE_PUBLISHED) {
            onUploadEnd();
            StatisticsReporter.onEvent("dk_publish_success_info", tracker.publishId + "",
                    recordInfo.musicPageDuration + "_" + recordInfo.beatDuration, reportInfo.recentVideoCount + "");
        }
        UploadView view = uploadView;
        if (view != null) {
            view.updateStatus(state, getProgress(), data);
        }
    }

    private void onUploadEnd() {
        uploading = false;
        if (uploadListener != null) {
            uploadListener.onComplete();
        }
    }

    @Override
    public void reportError(Object errorCode, int level) {
        Logger.error(TAG, "publish error " + errorCode + " level " + level);
        StatisticsReporter.onEvent("dk_publish_fail", String.valueOf(errorCode), String.valueOf(level));
    }

    @Override
    public boolean canUpload() {
        return !cancelled;
    }

    @Override
    public void onFirstPublish() {
        StatisticsReporter.onEvent("dk_publish_first");
    }

    @Override
    public void onRepublish(int publishCount) {
        StatisticsReporter.onEvent("dk_publish_again", String.valueOf(publishCount));
    }

    @Override
    public void onTaskStart(Task task) {
        Logger.debug(TAG, "start " + task.getName());
    }

    /**
     * The first failure ends the publish: the rest of the chain stops, and the view gets a failure
     * state unless the task already sent its own.
     */
    @Override
    public void onTaskFailed(Task task) {
        synchronized (this) {
            if (cancelled || !uploading) {
                return;
            }
            stopChain();
            uploading = false;
        }
        Logger.error(TAG, "failed " + task.getName() + " code " + task.getErrorCode());
        if (!failed) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("session", session);
            bundle.putInt("errorCode", task.getErrorCode());
            onStateChanged(STATE_FAILED | lastStep(), 0, bundle);
        }
        if (uploadListener != null) {
            uploadListener.onError(task.getErrorCode());
        }
    }

    private int lastStep() {
        return lastState & ~(STATE_SUCCEED | STATE_FAILED);
    }

    @Override
    public void onTaskFinish(Task task) {
        Logger.debug(TAG, "finish " + task.getName() + " " + task.isSuccess());
    }

    /** Times the user spent on the recording pages, sent with the publish. */
    public static class RecordInfo {
        long musicPageDuration;
        long beatDuration;

        public void setMusicPageDuration(long duration) {
            this.musicPageDuration = duration;
        }

        public void setBeatDuration(long duration) {
            this.beatDuration = duration;
        }
    }

    /** What the material picker saw, sent with the publish. */
    public static class ReportInfo {
        long recentVideoCount;

        public void setRecentVideoCount(long count) {
            this.recentVideoCount = count;
        }
    }

    /** The id the publish screen gave this publish. */
    public static class PublishTracker {
        long publishId;

        public void setPublishId(long id) {
            this.publishId = id;
        }
    }
}
