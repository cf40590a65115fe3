package com.zaltatro.fanxing.shortvideo.opus.entity;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

/**
 * One entry of a user's works list: a work and its kind (1 a video).
 */
public class OpusInfoEntity extends OpusInfo {
    public int type;
}
