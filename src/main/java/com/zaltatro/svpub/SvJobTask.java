package com.zaltatro.svpub;

import android.os.Bundle;

import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.upload.SVUploadTaskCreator;
import com.zaltatro.fanxing.shortvideo.upload.listener.UploadListener;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.task.Task;

/**
 * A publish task of a factory that does the same job as a step of {@link SVUploadTaskCreator}:
 * it runs that step on the factory's session. What the step reports when it succeeds (the
 * bundle of its final state, such as the published id) becomes this task's info.
 */
public abstract class SvJobTask extends Task implements UploadListener {

    private final Task job;

    protected SvJobTask(String name, SvTaskFactory factory, String jobName) {
        super(name);
        job = new SVUploadTaskCreator(factory.getSession(), this).createTask(jobName);
    }

    @Override
    public boolean run() throws Exception {
        boolean success = job.run();
        setErrorInfo(job.getErrorType(), job.getErrorCode());
        return success;
    }

    @Override
    public void stop() {
        super.stop();
        job.stop();
    }

    @Override
    public boolean isEnabled() {
        return job.isEnabled();
    }

    @Override
    public void onStateChanged(int state, int progress, Bundle bundle) {
        if (LogUtil.DEBUG) {
            LogUtil.debug(getName() + " state " + state + " progress " + progress);
        }
        if ((state & 0x8000) != 0 && progress == 100 && bundle != null) {
            setInfo(bundle);
        }
    }

    @Override
    public void reportError(Object errorCode, int level) {
        StatisticsReporter.onEvent("dk_publish_fail", String.valueOf(errorCode), String.valueOf(level));
    }

    @Override
    public boolean canUpload() {
        return !getInterrupter().isInterrupted();
    }

    @Override
    public void onFirstPublish() {
    }

    @Override
    public void onRepublish(int publishCount) {
    }

    @Override
    public void onTaskStart(Task task) {
    }

    @Override
    public void onTaskFailed(Task task) {
    }

    @Override
    public void onTaskFinish(Task task) {
    }
}
