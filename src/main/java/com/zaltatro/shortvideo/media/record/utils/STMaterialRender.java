/*
 * Turns each camera frame texture into a processed output texture on the GL thread by chaining
 * stages: camera pre-processing with rotation and flip coordinates, SenseAR beauty analysis into a
 * middle texture, one or two optional colour filters merged by a divide renderer, an optional
 * locally managed face effect drawn by VideoEffect, and finally the SenseAR material overlay. The
 * lifecycle runs as onSurfaceCreated, then onSurfaceChanged, then repeated onDrawToTexture.
 * onPause releases GL objects on the GL thread and onResume re-arms drawing. Filter setters only
 * store pending values that the next drawn frame applies. When a stage fails, the previous stage's
 * texture stays the result.
 */
package com.zaltatro.shortvideo.media.record.utils;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.record.CameraPreviewCallback;
import com.zaltatro.shortvideo.media.record.LocalKgMaterialManager;
import com.zaltatro.shortvideo.media.record.VideoEffect;
import com.zaltatro.shortvideo.media.record.gles.TextureDivideRender;
import com.zaltatro.shortvideo.media.sensetime.SenseArManager;
import com.sensetime.sensear.SenseArActionInfo;
import com.sensetime.sensear.SenseArFilter;
import com.sensetime.sensear.SenseArInputPara;
import com.sensetime.sensear.SenseArMaterial;
import com.sensetime.sensear.SenseArMaterialPart;
import com.sensetime.sensear.SenseArMaterialRender;
import com.sensetime.sensear.detectResult.SenseArDetectResult;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 用于SenseAR素材的渲染
 */
public class STMaterialRender {

    private String TAG = STMaterialRender.class.getSimpleName();
    private boolean DEBUG = false;
    
    /**
     * Single-element array holding the texture the material overlay is written into; it becomes
     * the frame result only when renderMaterial reports success.
     */
    private int[] mTextureOutID;

    /**
     * Fetched from SenseArManager in onSurfaceCreated and set to null on pause, so every use
     * checks it for null first.
     */
    private SenseArMaterialRender mMaterialRender;

    /**
     * Set by onPause and cleared by onResume; while set, frames pass through unchanged.
     */
    private boolean mPaused;

    /**
     * Set by onSurfaceChanged or onResume and cleared by onPause; onDrawToTexture returns its
     * input untouched while it is false.
     */
    private boolean mInitialized;

    /**
     * Surface size from onSurfaceChanged, used to fit the image in adjustImageDisplaySize.
     */
    private int mSurfaceWidth;

    private int mSurfaceHeight;

    private Accelerometer mAccelerometer;

    /**
     * Quad vertices, rescaled by adjustImageDisplaySize whenever the frame size changes.
     */
    private FloatBuffer mVertexBuffer;

    /**
     * Texture coordinates read by the pre-process renderer; rewritten by adjustPosition when the
     * flip flag or camera id changes.
     */
    private FloatBuffer mTextureBuffer;

    private TexturePreProcessRender mCameraInputRender;

    private TextureDivideRender mTextureDivideRender;

    private GLSurfaceView mGlSurfaceView;

    private VideoEffect mVideoEffect;//用于渲染K_G素材

    /**
     * Beauty and detection data produced per frame by generateBeautyAndRenderInfo; a null or empty
     * value skips every later stage for that frame.
     */
    private byte[] mRenderInfo;
    
    private CameraPreviewCallback mPreviewCallback;

    private boolean mNeedFlipHorizontal;

    private int mOrientation = 0;
    /**
     * Cached with mNeedFlipHorizontal so setFlipHorizontal only rebuilds coordinates on a change;
     * -1 makes the first real camera id count as a change.
     */
    private int mCameraId = -1;

    private float[] mBeautyParams;

    /**
     * Target of the local face effect stage.
     */
    private int[] mBigFaceTextureId;

    /**
     * Target of the first filter pass; mFilterTextureIdSecond receives the second pass when a
     * second style is set.
     */
    private int[] mFilterTextureId;
    
    private int[] mFilterTextureIdSecond;

    /**
     * Receives the beauty output; every later stage starts from this texture.
     */
    private int[] mMidTextureId;
    private int mImageWidth;//中间纹理宽
    private int mImageHeight;//中间纹理高
    
    /**
     * Selects which of parts 2 to 4 is enabled; advanced by hand actions in showMaterialParts and
     * wraps from 2 back to 0.
     */
    private int mTriggerTimes = 0;
    /**
     * Latched hand action value; it stays non-zero while the triggering action is held, so one
     * gesture advances mTriggerTimes only once.
     */
    private int mActionInfo = 0;

    private SenseArMaterial mCurrentMaterial = null;//表示当前设置的素材
    private SenseArMaterial mMaterial = null;//表示当前设置素材，有可能设置失败
    private SenseArMaterial mKgMaterial = null;//表示当前设置的本地素材
    /**
     * When true, the SenseAR material is cleared and mKgMaterial is drawn by mVideoEffect instead.
     */
    private boolean mShowKGMaterial = false;

    private SenseArFilter mSenseArFilter = new SenseArFilter();

    private SenseArDetectResult mFaceInfo = new SenseArDetectResult();

    /**
     * When true, the next drawn frame re-applies mCurrentMaterial; onResume sets it because
     * pausing released and nulled the renderer.
     */
    private boolean isFirstSet = true;

    /**
     * Requested filter style and strength; the mCurrent pair records what the filter instance last
     * received, so each change is pushed only once.
     */
    private String mFilterStyle = null;
    private String mCurrentFilterStyle = null;
    private float mFilterStrength = 0.5f;
    private float mCurrentFilterStrength = 0.5f;
    
    /**
     * Optional second filter; null turns the split pass off.
     */
    private String mFilterStyleSecond = null;
    private float mFilterStrengthSecond = 0.5f;
    
    private boolean mNeedFilter = false;

    /**
     * Allocates direct native-order float buffers (four bytes per float) for the quad and texture
     * coordinates, and creates the helper renderers without touching GL; their GL setup waits for
     * onSurfaceCreated.
     */
    public STMaterialRender(Context context, GLSurfaceView glSurfaceView){
        this.mGlSurfaceView = glSurfaceView;
        mBeautyParams = new float[5];

        this.mVertexBuffer = ByteBuffer
                .allocateDirect(TextureRotationUtil.CUBE.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.mVertexBuffer.put(TextureRotationUtil.CUBE).position(0);
        this.mTextureBuffer = ByteBuffer
                .allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        this.mTextureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);
        this.mCameraInputRender = new TexturePreProcessRender();
        this.mTextureDivideRender = new TextureDivideRender();
        this.mAccelerometer = new Accelerometer(context);

        mBeautyParams[0] = 0.0f;
        mBeautyParams[1] = 0.0f;
        mBeautyParams[2] = 0.0f;
        mBeautyParams[3] = 0.0f;
        mBeautyParams[4] = 0.0f;

        SVLog.i(TAG, "STMaterialRender()");
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config , int cameraOrientation) {
        if (DEBUG) Log.i(TAG, "onSurfaceCreated");
        if (mPaused)
            return;

        // The manager may not have the renderer ready yet, so this polls up to 50 times at 100 ms
        // intervals, blocking the GL thread for about five seconds at most. If it is still null,
        // the SenseAR stages are skipped on every frame.
        this.mMaterialRender = SenseArManager.getInstance().getSenseArMaterialRender();
        int tryCount = 0;
        while (mMaterialRender == null && tryCount < 50){
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.mMaterialRender = SenseArManager.getInstance().getSenseArMaterialRender();
            tryCount ++;
            SVLog.i(TAG, "STMaterialRender() tryCount=" + tryCount);
        }
        if(mMaterialRender != null) {
            mMaterialRender.enablePartsFeature(true);
        }
        // A return of 0 means the filter instance was created; the stored current style and
        // strength are then reapplied, so a recreated surface keeps the last filter.
        if(mSenseArFilter.createInstance() == 0){
            mSenseArFilter.setStyle(mCurrentFilterStyle);
            mSenseArFilter.setParam(0, mCurrentFilterStrength);
        }
        this.mOrientation = cameraOrientation;

        // Recreated on each surface creation because onPause destroys and nulls it.
        mVideoEffect = new VideoEffect();
        mVideoEffect.initGL();

        if (mGlSurfaceView != null && mMaterialRender != null)
            mMaterialRender.initGLResource();
        // The isInitialized checks keep a repeated surface creation from initialising these
        // renderers twice.
        if (mCameraInputRender != null && !mCameraInputRender.isInitialized()){
            mCameraInputRender.init();
        }
        if (mTextureDivideRender != null && !mTextureDivideRender.isInitialized()){
            mTextureDivideRender.init();
        }
        
        setDefaultEffectParams(0.5714286f);
    }

    /**
     * Only stores the value; it takes effect the next time setFlipHorizontal rebuilds the
     * coordinates.
     */
    public void setCameraOrientation(int orientation) {
        mOrientation = orientation;
    }

    /**
     * Maps the caller's flip flag and camera id to texture flips. The front camera always flips
     * horizontally and flips vertically when the flag is set; the back camera flips horizontally
     * only; any other id uses the flag for both. Example: back camera with the flag true yields
     * horizontal true and vertical false.
     */
    private void setFlipHorizontal(boolean flipHorizontal, int cameraId) {
        if (mNeedFlipHorizontal == flipHorizontal && mCameraId == cameraId)
            return;

        if (DEBUG) Log.e(TAG, "flip: " + flipHorizontal + " cameraId: " + cameraId);

        mCameraId = cameraId;
        mNeedFlipHorizontal = flipHorizontal;
        boolean needFlipHorizontal = true;
        boolean needFlipVertical = mNeedFlipHorizontal;
        if(mCameraId != Camera.CameraInfo.CAMERA_FACING_FRONT){
            if(mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK){
                needFlipVertical = false;
            }else{
                needFlipHorizontal = mNeedFlipHorizontal;
            }
        }

        adjustPosition(mOrientation, needFlipHorizontal, needFlipVertical);
    }

    /**
     * Runs after onSurfaceCreated; resizes the viewport and marks the renderer ready for frames.
     */
    public void onSurfaceChanged(GL10 gl,int width, int height) {
        if (DEBUG) Log.i(TAG, "onSurfaceChanged");
        adjustViewPort(width, height);

        mInitialized = true;

        if (mVideoEffect != null){
            mVideoEffect.setViewport(0 , 0 ,width ,height);
        }
    }

    /**
     * Runs the stage chain for one frame and returns the texture id to show. This is the input
     * when paused or uninitialised, the pre-processed texture when no SenseAR renderer exists, and
     * otherwise the output of the last stage that succeeded. setPreviewCallback must have been
     * called first, because the scaled preview bytes are read on every frame.
     */
    public int onDrawToTexture(int textureId, int frameWidth, int frameHeight, int cameraId, boolean flipHorizontal, SenseArInputPara senseArInputPara) {

        if (mPaused || !mInitialized)
            return textureId;

        // Kept so that a pause during pre-processing returns the untouched camera texture.
        int inputTextureId = textureId;
        // May delete and rebuild textures and framebuffers when the size differs, so it must run
        // before the lazy allocation below.
        setFrameSize(frameWidth, frameHeight);
        setFlipHorizontal(flipHorizontal, cameraId);
        // Output textures are created lazily on the GL thread. They keep the size they were
        // created with until deleteTextures nulls them in onPause or on a frame size change.
        if(mTextureOutID == null){
            mTextureOutID = new int[1];
            OpenGLUtils.initEffectTexture(mImageWidth,mImageHeight,mTextureOutID);
        }
        if(mBigFaceTextureId == null){
            mBigFaceTextureId = new int[1];
            OpenGLUtils.initEffectTexture(mImageWidth,mImageHeight,mBigFaceTextureId);
        }

        if(mMidTextureId == null){
            mMidTextureId = new int[1];
            OpenGLUtils.initEffectTexture(mImageWidth,mImageHeight,mMidTextureId);
        }
        
        if(mFilterTextureId == null){
            mFilterTextureId = new int[1];
            OpenGLUtils.initEffectTexture(mImageWidth,mImageHeight,mFilterTextureId);
        }
        
        if(mFilterTextureIdSecond == null){
            mFilterTextureIdSecond = new int[1];
            OpenGLUtils.initEffectTexture(mImageWidth,mImageHeight,mFilterTextureIdSecond);
        }

        // Applies the rotation and flip coordinates; from here on, textureId holds the
        // pre-processed frame.
        textureId = mCameraInputRender.onDrawToTexture(textureId, mTextureBuffer);

        // 预处理期间被暂停时返回输入纹理
        if (mPaused || !mInitialized)
            return inputTextureId;

        if (mMaterialRender == null)
            return textureId;

        mMaterialRender.setFrameSize(mImageWidth,mImageHeight);

        byte[] bytes = mPreviewCallback.getScaleData();
        boolean isMirror = mPreviewCallback.isMirror();
        // Detection works on the scaled BGRA preview bytes while beauty is drawn from the
        // pre-processed texture into mMidTextureId; mFaceInfo is passed in here and later handed
        // to the local face effect.
        mRenderInfo = mMaterialRender.generateBeautyAndRenderInfo(bytes, SenseArMaterialRender.SenseArImageFormat.ST_PIX_FMT_BGRA8888, getCurrentOrientation(),
                0,
                isMirror, senseArInputPara, textureId, mMidTextureId[0], null, SenseArMaterialRender.SenseArImageFormat.ST_PIX_FMT_YUV420P, mFaceInfo);
        // Flushes the beauty draw before later stages sample the middle texture.
        GLES20.glFlush();

        // A null or empty result means the beauty step produced nothing, so the pre-processed
        // texture is returned as is.
        if(mRenderInfo != null && mRenderInfo.length > 0){
            textureId = mMidTextureId[0];
            if(mNeedFilter){
                // Strength and style are pushed to the filter only when they differ from what it
                // last received; styles are compared by reference.
                if(mCurrentFilterStrength != mFilterStrength){
                    mSenseArFilter.setParam(0, mFilterStrength);
                    mCurrentFilterStrength = mFilterStrength;
                }
                if(mCurrentFilterStyle != mFilterStyle){
                    mSenseArFilter.setStyle(mFilterStyle);
                    mCurrentFilterStyle = mFilterStyle;
                }
                // The first pass reads the middle texture and writes mFilterTextureId.
                int filterResult = mSenseArFilter.processTexture(textureId, mImageWidth,mImageHeight, mFilterTextureId[0]);
                // With a second style, the same middle texture is filtered again into the second
                // texture. The first style and strength are then restored, so the next frame
                // starts from them. filterResult now holds only the second pass's result, which
                // alone decides whether the divide renderer combines the two textures.
                if(mFilterStyleSecond != null){
                    mSenseArFilter.setParam(0, mFilterStrengthSecond);
                    mSenseArFilter.setStyle(mFilterStyleSecond);
                    filterResult = mSenseArFilter.processTexture(textureId, mImageWidth,mImageHeight, mFilterTextureIdSecond[0]);
                    mSenseArFilter.setParam(0, mFilterStrength);
                    mSenseArFilter.setStyle(mCurrentFilterStyle);
                    
                    if(filterResult == 0){
                        textureId = mTextureDivideRender.onDrawToTexture(mFilterTextureId[0], mFilterTextureIdSecond[0]);
                    } else {
                        SVLog.e(TAG,"filter second process error:" + mFilterStyleSecond);
                    }
                } else {
                    if(filterResult == 0){
                        textureId = mFilterTextureId[0];
                    } else {
                        SVLog.e(TAG,"filter process error:" + mFilterStyle);
                    }
                }
            }

            // Local material path: draws the face effect from the current texture into
            // mBigFaceTextureId using this frame's detection data.
            if(mShowKGMaterial) {
                if(mFaceInfo != null && mKgMaterial != null) {
                    mVideoEffect.setEffectEnable(true);
                    mVideoEffect.setEffectType(mKgMaterial.type);
                    mVideoEffect.setFaceDetectResult(mFaceInfo, mImageWidth, mImageHeight);
                    mVideoEffect.renderTexture(null, mBigFaceTextureId[0], textureId, mImageWidth, mImageHeight, 0, 0);
                    textureId = mBigFaceTextureId[0];
                    GLES20.glFlush();
                }
            }
            // status stays null if renderMaterial throws, which keeps the previous stage's texture
            // as the result.
            SenseArMaterialRender.RenderStatus status = null;
            try {
                status = mMaterialRender.renderMaterial(textureId, mRenderInfo,
                        mTextureOutID[0], null, SenseArMaterialRender.SenseArImageFormat.ST_PIX_FMT_YUV420P);
                GLES20.glFlush();
            } catch (Exception e) {
                e.printStackTrace();
                SVLog.e(TAG, "mMaterialRender renderMaterial error:" + e.getMessage());
            }
            // After onResume, re-applies the last material the callback confirmed as successful.
            if(isFirstSet){
                if(mCurrentMaterial != null){
                    Log.d("SenseTime","mMaterialRender.setMaterial");
                    mMaterialRender.setMaterial(mCurrentMaterial, null);
                    isFirstSet = false;
                }
            }
            // Part switching runs only while the confirmed material is the same object as the last
            // requested one, and only for these two ids.
            if(mCurrentMaterial != null){
                if(mMaterial == mCurrentMaterial){
                    if(mMaterial.id.equals("20170109124245233850861")){
                        showMaterialParts("20170109124245233850861");
                    }else  if(mMaterial.id.equals("20170109124355279333705")){
                        showMaterialParts("20170109124355279333705");
                    }
                }
            }

            if(status == SenseArMaterialRender.RenderStatus.RENDER_SUCCESS)//素材处理成功才返回新的textureId，否则返回原来的textureId
                textureId = mTextureOutID[0];
        }
        return textureId;
    }

    public SenseArDetectResult getFaceInfo(){
        return mFaceInfo;
    }

    /**
     * Pushes fixed beauty and morph strengths to the renderer, including the jaw ratio, which
     * setEffectParams does not forward.
     */
    private void setDefaultEffectParams(float beiDefaultStrength) {

        if(mMaterialRender != null) {
            mMaterialRender.setParam(SenseArMaterialRender.SenseArParamType.ST_AR_BEAUTIFY_REDDEN_STRENGTH, 0.2f);
            mMaterialRender.setParam(SenseArMaterialRender.SenseArParamType.ST_AR_BEAUTIFY_SMOOTH_STRENGTH, 0.06f);
            mMaterialRender.setParam(SenseArMaterialRender.SenseArParamType.ST_AR_BEAUTIFY_WHITEN_STRENGTH, 0.65f);
            mMaterialRender.setParam(SenseArMaterialRender.SenseArParamType.ST_AR_MORPH_ENLARGE_EYE_RATIO, 0.15f);
            mMaterialRender.setParam(SenseArMaterialRender.SenseArParamType.ST_AR_MORPH_SHRINK_FACE_RATIO, 0.33f);
            mMaterialRender.setParam(SenseArMaterialRender.SenseArParamType.ST_AR_MORPH_SHRINK_JAW_RATIO, 0.01f);
        }
    }

    /**
     * Forwards only five parameter types; any other type, including the jaw ratio, is ignored, as
     * is any call made while the renderer is null.
     */
    public void setEffectParams( SenseArMaterialRender.SenseArParamType type,float strength ){
        if(mMaterialRender != null) {
            if (SenseArMaterialRender.SenseArParamType.ST_AR_BEAUTIFY_REDDEN_STRENGTH == type) {
                mMaterialRender.setParam(type, strength);
            } else if (SenseArMaterialRender.SenseArParamType.ST_AR_BEAUTIFY_SMOOTH_STRENGTH == type) {
                mMaterialRender.setParam(type, strength);
            } else if (SenseArMaterialRender.SenseArParamType.ST_AR_BEAUTIFY_WHITEN_STRENGTH == type) {
                mMaterialRender.setParam(type, strength);
            } else if (SenseArMaterialRender.SenseArParamType.ST_AR_MORPH_ENLARGE_EYE_RATIO == type) {
                mMaterialRender.setParam(type, strength);
            } else if (SenseArMaterialRender.SenseArParamType.ST_AR_MORPH_SHRINK_FACE_RATIO == type) {
                mMaterialRender.setParam(type, strength);
            }
        }
    }

    /**
     * Sets mInitialized at once, so frames are processed again without waiting for
     * onSurfaceChanged, and arms isFirstSet so the material is re-applied on the first frame.
     */
    public void onResume() {
        if (DEBUG) Log.i(TAG, "resume");
        mPaused = false;
        isFirstSet = true;
        mAccelerometer.start();
        mInitialized = true;
    }

    public void onDestroy() {

    }

    /**
     * Zeroing the image size forces the next frame's setFrameSize to see a change and rebuild
     * textures and framebuffers. GL objects are released inside queueEvent because GL calls must
     * run on the GL thread. The release is skipped when the renderer was not initialised or has no
     * surface view.
     */
    public void onPause() {

        if (DEBUG) Log.i(TAG, "onPause");
        mPaused = true;

        mAccelerometer.stop();
        mImageWidth = 0;
        mImageHeight = 0;

        if (mInitialized && mGlSurfaceView != null) {
            mGlSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mCameraInputRender.destroyFramebuffers();
                    mCameraInputRender.destroy();

                    mTextureDivideRender.destroyFramebuffers();
                    mTextureDivideRender.destroy();

                    if (mMaterialRender != null){
                        mMaterialRender.releaseGLResource();
                        // Nulled so that onSurfaceCreated fetches it again from the manager.
                        mMaterialRender = null;
                    }

                    deleteTextures();
                    
                    if (mVideoEffect != null){
                        mVideoEffect.destroy();
                        mVideoEffect = null;
                    }
                }
            });
        }
        mInitialized = false;
    }

    /**
     * Scales the image by the larger of the two surface-to-image ratios so it covers the surface,
     * then divides the quad by the resulting overflow. Example: surface 1080x1920 and image
     * 720x960 give ratios 1.5 and 2, so the image becomes 1440x1920. ratioMaxWidth is then about
     * 1.33 and ratioMaxHeight is 1; even cube entries are divided by ratioMaxHeight and odd ones
     * by ratioMaxWidth.
     */
    private void adjustImageDisplaySize() {

        float ratioHeight = mSurfaceHeight / (float)mImageHeight;
        float ratioWidth = mSurfaceWidth / (float)mImageWidth;
        float maxRatio = Math.max(ratioWidth, ratioHeight);

        int imageWidthNew = Math.round(mImageWidth * maxRatio);
        int imageHeightNew = Math.round(mImageHeight * maxRatio);

        float ratioMaxWidth = imageWidthNew / (float)mSurfaceWidth;
        float ratioMaxHeight = imageHeightNew /(float)mSurfaceHeight;

        float[] cube = new float[8];
        cube[0] = TextureRotationUtil.CUBE[0] / ratioMaxHeight;
        cube[1] = TextureRotationUtil.CUBE[1] / ratioMaxWidth;
        cube[2] = TextureRotationUtil.CUBE[2] / ratioMaxHeight;
        cube[3] = TextureRotationUtil.CUBE[3] / ratioMaxWidth;
        cube[4] = TextureRotationUtil.CUBE[4] / ratioMaxHeight;
        cube[5] = TextureRotationUtil.CUBE[5] / ratioMaxWidth;
        cube[6] = TextureRotationUtil.CUBE[6] / ratioMaxHeight;
        cube[7] = TextureRotationUtil.CUBE[7] / ratioMaxWidth;

        mVertexBuffer.clear();
        mVertexBuffer.put(cube).position(0);
    }

    /**
     * Deletes each per-frame texture and nulls its array so onDrawToTexture recreates it at the
     * current size; must run on the GL thread.
     */
    private void deleteTextures(){
        if (DEBUG) Log.i(TAG, "delete textures");
        if (mMidTextureId != null) {
            GLES20.glDeleteTextures(1, mMidTextureId, 0);
            mMidTextureId = null;
        }
        if (mBigFaceTextureId != null) {
            GLES20.glDeleteTextures(1, mBigFaceTextureId, 0);
            mBigFaceTextureId = null;
        }
        if(mTextureOutID != null){
            GLES20.glDeleteTextures(1, mTextureOutID, 0);
            mTextureOutID = null;
        }
        
        if(mFilterTextureId != null){
            GLES20.glDeleteTextures(1, mFilterTextureId, 0);
            mFilterTextureId = null;
        }
        
        if(mFilterTextureIdSecond != null){
            GLES20.glDeleteTextures(1, mFilterTextureIdSecond, 0);
            mFilterTextureIdSecond = null;
        }
    }

    /**
     * Loads coordinates for the rotation and flips into mTextureBuffer, which the pre-process
     * renderer reads on every frame.
     */
    private void adjustPosition(int orientation, boolean flipHorizontal, boolean flipVertical) {
        Rotation rotate = Rotation.fromInt(orientation);
        float[] textureCords = TextureRotationUtil.getRotation(rotate, flipHorizontal, flipVertical);

        if (DEBUG) Log.e(TAG, "rotation: " + rotate + " flipHorizontal: " + flipHorizontal + " flipVertical: " + flipVertical);

        mTextureBuffer.clear();
        mTextureBuffer.put(textureCords).position(0);
    }

    
    /**
     * Acts only on a real size change: it drops the textures, resizes both helper renderers and
     * their framebuffers, and refits the quad. A frame of the same size costs nothing here.
     */
    private void setFrameSize(int width,int height){

        if(mImageWidth == width && mImageHeight == height)
            return;

        mImageWidth = width;
        mImageHeight = height;
        deleteTextures();

        if (mCameraInputRender != null){
            mCameraInputRender.onOutputSizeChanged(mImageWidth, mImageHeight);
        }
        if(mTextureDivideRender != null) {
            mTextureDivideRender.onOutputSizeChanged(mImageWidth, mImageHeight);
        }

        // 调整中间纹理显示比例
        adjustImageDisplaySize();

        mCameraInputRender.initCameraFrameBuffer(mImageWidth, mImageHeight);
        mTextureDivideRender.initCameraFrameBuffer(mImageWidth, mImageHeight);
        
    }
    
    /**
     * Converts the accelerometer direction by subtracting one and wrapping a negative result:
     * direction 2 gives 1, while direction 0 gives -1, which becomes 0 xor 3, that is 3.
     */
    private int getCurrentOrientation() {
        int dir = Accelerometer.getDirection();
        int orientation = dir - 1;
        if (orientation < 0)
            orientation = dir ^ 3;
        return orientation;
    }

    /**
     * Stores the surface size used by adjustImageDisplaySize and passes it to the pre-process
     * renderer.
     */
    private void adjustViewPort(int width, int height) {

        mSurfaceHeight = height;
        mSurfaceWidth = width;

        GLES20.glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
        mCameraInputRender.onDisplaySizeChanged(mSurfaceWidth, mSurfaceHeight);
    }

    /**
     * Returns the last frame's render info, or null before the first processed frame.
     */
    public byte[] getRenderInfo() {
        return mRenderInfo;
    }

    /**
     * 用于设置素材
     * @param material 待设置的素材
     * @param setMaterialCallback 设置素材回调，用来判断是否设置素材成功，可为null
     */
    public void setMaterial(SenseArMaterial material, final SenseArMaterialRender.SetMaterialCallback setMaterialCallback) {
        // Cleared because this call sets the material directly, so the draw loop must not re-apply
        // an older one.
        isFirstSet = false;
        
        final SenseArMaterial theMaterial;
        // A locally managed material clears the SenseAR material by passing null, and is drawn by
        // the face effect stage instead.
        if(LocalKgMaterialManager.isLocalMaterial(material)){
            theMaterial = null;
            mShowKGMaterial = true;
            mKgMaterial = material;
        } else {
            theMaterial = material;
            mShowKGMaterial = false;
            mKgMaterial = null;
        }
        // Without a renderer, only the local material fields change.
        if(mMaterialRender != null) {
            // The callback clears mCurrentMaterial on any result and sets it only on success, so a
            // failed set leaves nothing to re-apply.
            mMaterialRender.setMaterial(theMaterial, new SenseArMaterialRender.SetMaterialCallback() {
                @Override
                public void callback(SenseArMaterialRender.RenderStatus renderStatus) {
                    Log.e(TAG, "set material callback:" + renderStatus);
                    mCurrentMaterial = null;
                    if(renderStatus == SenseArMaterialRender.RenderStatus.RENDER_SUCCESS) {
                        mCurrentMaterial = theMaterial;
                    }
                    if(setMaterialCallback != null){
                        setMaterialCallback.callback(renderStatus);
                    }
                }
            });
            // Records the request immediately; the draw loop compares it with mCurrentMaterial to
            // know that the callback confirmed this same material.
            mMaterial = theMaterial;
        }
    }
    
    /**
     * With at least five parts, parts 0 and 1 stay enabled and exactly one of parts 2 to 4 is
     * enabled, chosen by mTriggerTimes. A matching hand action latches mActionInfo and advances
     * mTriggerTimes. The new selection is sent to the renderer only once the action value returns
     * to 0, and the latch is then cleared.
     */
    private void showMaterialParts(String materialId){
        if(mMaterialRender == null)
            return;
        SenseArMaterialPart[] materialPart = mMaterialRender.getCurrentMaterialPartsInfo();
        if(materialPart == null || materialPart.length == 0)
            return;
        SenseArActionInfo res = new SenseArActionInfo();
        // With fewer than five parts, the array is sent back exactly as the renderer returned it.
        if (materialPart.length >= 5) {
            materialPart[0].partEnable = true;
            materialPart[1].partEnable = true;
            if (mTriggerTimes == 0) {
                materialPart[2].partEnable = true;
                materialPart[3].partEnable = false;
                materialPart[4].partEnable = false;
            } else if (mTriggerTimes == 1) {
                materialPart[2].partEnable = false;
                materialPart[3].partEnable = true;
                materialPart[4].partEnable = false;
            } else if (mTriggerTimes == 2) {
                materialPart[2].partEnable = false;
                materialPart[3].partEnable = false;
                materialPart[4].partEnable = true;
            }
        }

        if (materialId.equals("20170109124245233850861")) {
            if (mActionInfo != 16384) {
                res = mMaterialRender.getCurrentFrameActionInfo();
                Log.d(TAG, "action info " + res.handAction[0]);
                if (res.handAction[0] == 16384) {
                    mActionInfo = 16384;
                    mTriggerTimes++;
                    // Example: at 2, a new trigger makes it 3, which wraps to 0, so part 2 is
                    // selected again.
                    if (mTriggerTimes > 2) {
                        mTriggerTimes = 0;
                    }
                }
            } else if (mActionInfo == 16384) {
                res = mMaterialRender.getCurrentFrameActionInfo();
                if(res.handAction[0] == 0){//恢复成无
                    mMaterialRender.enableMaterialParts(materialPart);
                    mActionInfo = 0;
                }
            }
        } else if (materialId.equals("20170109124355279333705")) {
            if (mActionInfo != 4096) {
                res = mMaterialRender.getCurrentFrameActionInfo();
                Log.d(TAG, "action info " + res.handAction[0]);
                if (res.handAction[0] == 4096) {
                    mActionInfo = 4096;
                    mTriggerTimes++;
                    if (mTriggerTimes > 2) {
                        mTriggerTimes = 0;
                    }
                }
            } else if (mActionInfo == 4096) {
                res = mMaterialRender.getCurrentFrameActionInfo();
                if(res.handAction[0] == 0){//恢复成无
                    mMaterialRender.enableMaterialParts(materialPart);
                    mActionInfo = 0;
                }
            }
        }
    }

    /**
     * 添加素材渲染监听
     * @param listener 素材渲染监听回调
     */
    public void setMaterialRenderListener(SenseArMaterialRender.MaterialRenderListener listener){
        // Dropped without effect when called before the renderer exists or after a pause.
        if (mMaterialRender != null)
            mMaterialRender.setMaterialRenderListener(listener);
    }

    /**
     * 当前未实现，调用无效果
     */
    public void setCptMaterialRenderListener(String identifier, SenseArMaterialRender.CptMaterialRenderListener callback){
    }

    /**
     * Returns null until onSurfaceCreated has obtained the renderer.
     */
    public SenseArMaterialRender.STMobileSensorParaType getNeededSensorParaType() {
        if(mMaterialRender == null){
            return null;
        }
        return mMaterialRender.getNeededSensorParaType();
    }

    /**
     * 设置滤镜风格，同时清除第二个滤镜
     * @param filterStyle 滤镜风格
     */
    public void setFilterStyle(String filterStyle) {
        mFilterStyle = filterStyle;
        this.mFilterStyleSecond = null;
    }

    /**
     * 设置滤镜强度
     * @param strength 滤镜强度
     */
    public void setFilterStrength(float strength){
        mFilterStrength = strength;
    }

    /**
     * 切换滤镜：设置两个滤镜及其强度和分割比例，超出[0,1]的强度和比例被忽略
     * @param style1 第一个滤镜风格
     * @param strength1 第一个滤镜强度
     * @param style2 第二个滤镜风格
     * @param strength2 第二个滤镜强度
     * @param progress1 两个滤镜的分割比例
     */
    public void filterSwitch(String style1, float strength1, String style2, float strength2, float progress1){
        // Out-of-range strengths keep their previous values while the styles are always taken; a
        // null style2 turns the second pass off.
        mFilterStyle = style1;
        if(strength1 >=0 && strength1 <=1)
            mFilterStrength = strength1;
        
        mFilterStyleSecond = style2;
        if(strength2 >=0 && strength2 <=1)
            mFilterStrengthSecond = strength2;
        
        if(mTextureDivideRender != null && progress1 >=0 && progress1 <=1)
            mTextureDivideRender.setDividePercent(progress1);
    }

    /**
     * 是否需要滤镜处理
     * @param bNeed 是否启用滤镜
     */
    public void enableFilter(boolean bNeed) {
        mNeedFilter = bNeed;
    }

    /**
     * Must be set before the first processed frame, because onDrawToTexture reads its scaled data
     * without a null check.
     */
    public void setPreviewCallback(CameraPreviewCallback previewCallback) {
        mPreviewCallback = previewCallback;
    }
}
