package com.zaltatro.svpub.svImpl;

import com.zaltatro.svpub.SvJobTask;
import com.zaltatro.svpub.SvTaskFactory;

/**
 * Uploads the first cover image and keeps its URL on the session.
 */
public class SvUploadVideoCoverTask extends SvJobTask {
    public static final String NAME = "com.zaltatro.svpub.svImpl.SvUploadVideoCoverTask";

    public SvUploadVideoCoverTask(SvTaskFactory factory) {
        super(NAME, factory, "UploadVideoCoverTask");
    }
}
