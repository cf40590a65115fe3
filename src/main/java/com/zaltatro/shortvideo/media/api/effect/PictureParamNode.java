package com.zaltatro.shortvideo.media.api.effect;

/**
 * The canvas behind the video: 0 solid colour (RGB), 1 local picture (localPicPath),
 * 2 Gaussian blur of the video (gaussParam), -1 none.
 */
public class PictureParamNode {
    public int pictureEffectMode = -1;
    public String localPicPath;
    public float gaussParam;
    /** Red, green and blue in 0..1. */
    public float[] RGB;
}
