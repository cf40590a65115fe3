/*
 * Stand-in: the GL filter chain that draws effects, filters, lyrics, watermark, pictures and
 * stickers onto each transcoded frame is part of the native GL effect engine and is not rebuilt
 * here. This class keeps the settings it is given and leaves the frames unchanged.
 */
package com.zaltatro.shortvideo.media.effect;

import android.opengl.EGLContext;

import com.zaltatro.shortvideo.media.api.effect.AnimationParamNode;
import com.zaltatro.shortvideo.media.api.effect.GifBackParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.PictureParamNode;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideo.media.common.EffectParam;

import java.util.List;

public class TranscodingFilterGroupManager {

    private List<GifBackParamNode> mGifBackParams;
    private List<AnimationParamNode> mAnimationParams;
    private List<EffectParam> mTimeEffects;
    private String mLookupStyle;
    private float mLookupStrength;
    private PictureParamNode mPictureParam;
    private List<TranslateParamNode> mTranslateParams;
    private List<PictureDynamicParamNode> mPictureDynamicParams;
    private List<SplitScreenParamNode> mSplitScreenParams;

    public void init(EGLContext eglContext, int width, int height, int targetWidth, int targetHeight, int rotateAngle) {
    }

    public void setGifBackParam(List<GifBackParamNode> params) {
        mGifBackParams = params;
    }

    public void setAnimationParam(List<AnimationParamNode> params) {
        mAnimationParams = params;
    }

    public void setTimeEffectParam(List<EffectParam> effects) {
        mTimeEffects = effects;
    }

    public void setLookupParam(String style, float strength) {
        mLookupStyle = style;
        mLookupStrength = strength;
    }

    public void setLyric(int hasLyric, String lyricPath, int offset) {
    }

    public void setWaterParam(int hasWaterMark, String waterPath, String waterId) {
    }

    public void setPictureParam(PictureParamNode param) {
        mPictureParam = param;
    }

    public void setTranslateParam(List<TranslateParamNode> params) {
        mTranslateParams = params;
    }

    public void setPictureDynamicParam(List<PictureDynamicParamNode> params) {
        mPictureDynamicParams = params;
    }

    public void setSplitScreenParam(List<SplitScreenParamNode> params) {
        mSplitScreenParams = params;
    }

    /** Renders a texture frame into rgbaOut. */
    public void render(int textureId, int width, int height, boolean isOesTexture, int frameIndex,
                       long ptsMs, byte[] rgbaOut, int sourceIndex, int rotateAngle) {
    }

    /** Renders a decoded YUV frame into rgbaOut. */
    public void render(byte[] yuv, long ptsMs, int width, int height, int strideWidth, int strideHeight,
                       byte[] rgbaOut, int sourceIndex, int rotateAngle) {
    }

    public void destroy() {
        mGifBackParams = null;
        mAnimationParams = null;
    }
}
