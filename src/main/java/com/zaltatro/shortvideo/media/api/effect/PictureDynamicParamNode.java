package com.zaltatro.shortvideo.media.api.effect;

/**
 * A moving picture laid over the video; the edit screens keep their state in subclasses.
 */
public class PictureDynamicParamNode {
}
