package com.zaltatro.shortvideo.media.process.api;

/**
 * Video settings of a transcode. A size of 0 keeps the first source's size; audio is kept unless
 * isNeedAudio is cleared.
 */
public class VideoProcessParam {
    public int targetVideoWidth;
    public int targetVideoHeight;
    public String comment;
    public boolean isNeedAudio = true;
}
