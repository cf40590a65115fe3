// Stand-in for the native media engine's watermark step.
package com.zaltatro.svpub.svImpl;

import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.svpub.SvTaskFactory;
import com.zaltatro.task.Task;

/**
 * Stand-in: the real task burns the watermark into the video saved to the gallery with the native media engine, which this build does not have
 * (the same job as SVUploadTaskCreator.MergeWaterMarkTask). It leaves the session as it is and succeeds, so
 * that the chain goes on with the files the session already names.
 */
public class SvMergeWaterMarkTask extends Task {
    public static final String NAME = "com.zaltatro.svpub.svImpl.SvMergeWaterMarkTask";

    private final SvTaskFactory factory;

    public SvMergeWaterMarkTask(SvTaskFactory factory) {
        super(NAME);
        this.factory = factory;
    }

    @Override
    public boolean run() {
        if (LogUtil.DEBUG) {
            LogUtil.debug(NAME + ": no media engine, session " + factory.getSession() + " left as it is");
        }
        return true;
    }
}
