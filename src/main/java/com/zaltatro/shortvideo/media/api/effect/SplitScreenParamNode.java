package com.zaltatro.shortvideo.media.api.effect;

/**
 * Split screen of one clip into partCount parts; -1 for no split.
 */
public class SplitScreenParamNode {
    public int partCount = -1;
}
