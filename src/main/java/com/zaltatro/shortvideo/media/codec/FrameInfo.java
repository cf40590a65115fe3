package com.zaltatro.shortvideo.media.codec;

/**
 * One decoded video frame: its buffer index, pixel data (software decoding), time and
 * MediaCodec buffer flags.
 */
public class FrameInfo {
    public int index;
    public byte[] data;
    public long ptsUs;
    public int flags;
    public int strideWidth;
    public int strideHeight;
}
