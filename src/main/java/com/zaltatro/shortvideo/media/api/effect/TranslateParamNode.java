package com.zaltatro.shortvideo.media.api.effect;

/**
 * A transition between two clips: the filter type played from startTime to endTime, in seconds.
 */
public class TranslateParamNode {
    public float startTime;
    public float endTime;
    /** Transition filter type; -1 for none. */
    public int filterType = -1;
}
