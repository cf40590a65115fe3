package com.zaltatro.shortvideo.media.common;

/**
 * A picture loaded into a GL texture: the texture's id and size, and the picture's rotation in
 * degrees.
 */
public class TextureInfo {
    public int mTextureID;
    public int mTextureWidth;
    public int mTextureHeight;
    public int mRotateAngle;
}
