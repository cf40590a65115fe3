package com.zaltatro.svpub.svImpl;

import com.zaltatro.svpub.SvJobTask;
import com.zaltatro.svpub.SvTaskFactory;

/**
 * Uploads the animated WebP cover, where one was made.
 */
public class SvUploadGifWebpCoverTask extends SvJobTask {
    public static final String NAME = "com.zaltatro.svpub.svImpl.SvUploadGifWebpCoverTask";

    public SvUploadGifWebpCoverTask(SvTaskFactory factory) {
        super(NAME, factory, "UploadGifWebpCoverTask");
    }
}
