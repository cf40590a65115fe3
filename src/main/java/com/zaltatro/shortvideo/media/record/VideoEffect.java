/*
 * Java side of a native video effect engine: native methods do the work, and the public wrappers
 * pass their arguments unchanged to the private natives. The static block loads the native
 * libraries and runs static_init once, when the class is first initialized and before any instance
 * method can run. initGL creates the native instance through create, and destroy is exposed
 * directly. getLyricPng is a static helper that renders lyric text through one shared MVLyricPng.
 */
package com.zaltatro.shortvideo.media.record;

import com.zaltatro.shortvideo.media.api.utils.JniUtils;
import com.zaltatro.shortvideo.media.common.MVLyricPng;
import com.sensetime.sensear.detectResult.SenseArDetectResult;

public class VideoEffect {
    private long mNativeContext;

    enum BeautyParams {
        TexelSpacing, DistanceNormal, SmoothFactor, WhiteFactor, SoftlyFactor, PinklyFactor, Sharpness
    }

    static {
        // The libraries must be loaded before static_init, since a native method can be called
        // only after its library is bound.
        JniUtils.loadLibrarys();
        static_init();
    }

    private native void setEffectFilePathNative(int type, String path);

    public static native void static_init();

    private native void create();

    public native void destroy();

    public native void setEffectEnable(boolean enable);

    public native void setEffectType(int effectType);

    public native void setImageRotation(int device_rotation, int cameraFacing, int cameraRotation);

    public native void setFaceDetectResult(SenseArDetectResult detectRet, int width, int height);

    public native void renderTexture(byte[] data, int textureType, int width, int height, int orientation, int isMirrroed, long renderResult);

    public native void renderBeautify(int colorId, int depthId);

    public native void editPreviewRender(int textureId, int tWidth, int tHeight, int textureType, int orientation, int isMirroed, long pts);

    public native void setViewport(int left, int bottom, int width, int height);

    private native void setTimeEffectNative(int mode);

    private native void setWatermarkNative(String text, String imagePath);

    private native void setLyricNative(String lyric, int curTimeMs);

    public native void setBeautifyParam(float[] params, int size);

    private native void renderTextureNative(int textureId, long pts, int tWidth, int tHeight, byte[] bytes);

    private native void renderI420Native(byte[] data, int orientation, long pts, int pWidth, int pHeight, int tWidth, int tHeight, int texture, byte[] textureMatrix);

    public void setEffectFilePath(int type, String path) {
        setEffectFilePathNative(type, path);
    }

    public void render(int textureId, long pts, int tWidth, int tHeight, byte[] textureMatrix) {
        renderTextureNative(textureId, pts, tWidth, tHeight, textureMatrix);
    }

    /**
     * The frame-data overload sends the byte frame, its orientation and sizes, and a texture with
     * its matrix to renderI420Native.
     */
    public void render(byte[] data, int orientation, long pts, int pWidth, int pHeight, int tWidth, int tHeight, int texture, byte[] textureMatrix) {
        renderI420Native(data, orientation, pts, pWidth, pHeight, tWidth, tHeight, texture, textureMatrix);
    }

    public void setWatermark(String text, String imagePath) {
        setWatermarkNative(text, imagePath);
    }

    public void setLyric(String lyric, int curTimeMs) {
        setLyricNative(lyric, curTimeMs);
    }

    public void setTimeEffect(int effect) {
        setTimeEffectNative(effect);
    }

    public void initGL() {
        create();
    }

    private static MVLyricPng mLyricTool = null;

    public static void getLyricPng(int width, int height, byte[] lyric, byte[] content, int fontsize) {
        // new String(byte[]) decodes with the platform default charset, so the lyric and content
        // bytes must be in that encoding.
        String lyricStr = new String(lyric);
        String contentStr = new String(content);
        // Created on the first call and then reused by every later call, because the field is
        // static and shared across all instances.
        if (mLyricTool == null)
            mLyricTool = new MVLyricPng();
        mLyricTool.GetLyricPng(width, height, lyricStr, contentStr, fontsize);
    }
}
