package com.zaltatro.svpub.svImpl;

import com.zaltatro.svpub.SvJobTask;
import com.zaltatro.svpub.SvTaskFactory;

/**
 * Sets the list cover's URL, uploading the list cover where it is a file of its own.
 */
public class SvUploadListCoverTask extends SvJobTask {
    public static final String NAME = "com.zaltatro.svpub.svImpl.SvUploadListCoverTask";

    public SvUploadListCoverTask(SvTaskFactory factory) {
        super(NAME, factory, "UploadListCoverTask");
    }
}
