package com.zaltatro.shortvideo.media.api.effect;

/**
 * Background colour of a template's clip, with red, green and blue in 0..1.
 */
public class GifBackParamNode {
    public float[] RGB;
    /** Index of the source clip the colour belongs to. */
    public int sourceIndex;
}
