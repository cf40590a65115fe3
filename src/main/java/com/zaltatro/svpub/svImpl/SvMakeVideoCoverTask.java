package com.zaltatro.svpub.svImpl;

import com.zaltatro.svpub.SvJobTask;
import com.zaltatro.svpub.SvTaskFactory;

/**
 * Makes the video's cover frame from the session's video.
 */
public class SvMakeVideoCoverTask extends SvJobTask {
    public static final String NAME = "com.zaltatro.svpub.svImpl.SvMakeVideoCoverTask";

    public SvMakeVideoCoverTask(SvTaskFactory factory) {
        super(NAME, factory, "MakeVideoCoverTask");
    }
}
