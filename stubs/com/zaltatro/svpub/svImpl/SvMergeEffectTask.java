// Stand-in for the native media engine's effect-merge step.
package com.zaltatro.svpub.svImpl;

import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.svpub.SvTaskFactory;
import com.zaltatro.task.Task;

/**
 * Stand-in: the real task merges the effects (filter, lyrics, translation, moving pictures) into the video with the native media engine, which this build does not have
 * (the same job as SVUploadTaskCreator.MergeEffectTask). It leaves the session as it is and succeeds, so
 * that the chain goes on with the files the session already names.
 */
public class SvMergeEffectTask extends Task {
    public static final String NAME = "com.zaltatro.svpub.svImpl.SvMergeEffectTask";

    private final SvTaskFactory factory;

    public SvMergeEffectTask(SvTaskFactory factory) {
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
