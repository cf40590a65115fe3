package com.zaltatro.fanxing.shortvideo.upload;

import com.zaltatro.svpub.SvJobTask;
import com.zaltatro.svpub.SvTaskFactory;

/**
 * Cuts the beat clips that loop or are too large into files of their own. Built by reflection from its name.
 */
public class SvClippingBeatVideoTask extends SvJobTask {
    public SvClippingBeatVideoTask(SvTaskFactory factory) {
        super("com.zaltatro.fanxing.shortvideo.upload.SvClippingBeatVideoTask", factory, "ClippingBeatVideoTask");
    }
}
