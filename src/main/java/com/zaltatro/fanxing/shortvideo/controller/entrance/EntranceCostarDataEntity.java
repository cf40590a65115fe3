package com.zaltatro.fanxing.shortvideo.controller.entrance;

import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowData;

/**
 * The answer of the costar check on the way into the recorder: the work to join, or null.
 */
public class EntranceCostarDataEntity {
    public SVMultiShowData data;
    /** Set instead of data when the check failed: the text to show. */
    public String errorMsg;
}
