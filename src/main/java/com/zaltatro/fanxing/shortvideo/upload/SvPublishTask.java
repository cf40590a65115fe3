package com.zaltatro.fanxing.shortvideo.upload;

import com.zaltatro.svpub.SvJobTask;
import com.zaltatro.svpub.SvTaskFactory;

/**
 * Publishes the session; its info then holds the published "id", "title", "gif" and "link". Built by reflection from its name.
 */
public class SvPublishTask extends SvJobTask {
    public SvPublishTask(SvTaskFactory factory) {
        super("com.zaltatro.fanxing.shortvideo.upload.SvPublishTask", factory, "PublishTask");
    }
}
