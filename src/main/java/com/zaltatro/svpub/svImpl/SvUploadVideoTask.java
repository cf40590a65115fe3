package com.zaltatro.svpub.svImpl;

import com.zaltatro.svpub.SvJobTask;
import com.zaltatro.svpub.SvTaskFactory;

/**
 * Uploads the converted video in chunks and keeps its URL on the session.
 */
public class SvUploadVideoTask extends SvJobTask {
    public static final String NAME = "com.zaltatro.svpub.svImpl.SvUploadVideoTask";

    public SvUploadVideoTask(SvTaskFactory factory) {
        super(NAME, factory, "UploadVideoTask");
    }
}
