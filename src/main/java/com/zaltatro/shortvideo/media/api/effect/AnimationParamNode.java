package com.zaltatro.shortvideo.media.api.effect;

/**
 * One sticker image shown from startTime to endTime, in milliseconds.
 */
public class AnimationParamNode {
    public long startTime;
    public long endTime;
    public String path;
}
