/*
 * Wraps two SenseTime native objects: a human action detector that finds bodies in raw frames, and
 * a beautify instance that reshapes bodies in a GL texture. processImageData stores the latest
 * detection in rotateHumanAction, and processTexture later reads it. Both stages run only when the
 * detector was created successfully and at least one body parameter is non-zero. reset() destroys
 * the beautify instance, and initBeauty() re-creates it and re-applies the stored parameters.
 */
package com.zaltatro.shortvideo.media.record.utils;

import android.content.Context;
import android.util.Log;

import com.zaltatro.shortvideo.media.effect.dyres.SvResManager;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.sensetime.stmobile.STBeautifyNative;
import com.sensetime.stmobile.STMobileHumanActionNative;
import com.sensetime.stmobile.model.STHumanAction;

import java.util.concurrent.atomic.AtomicBoolean;

public class STMobileSDKWrapper {

    private static final String TAG = STMobileSDKWrapper.class.getSimpleName();

    private STMobileHumanActionNative mSTHumanActionNative = new STMobileHumanActionNative();//human_action
    private STBeautifyNative mStBeautifyNative = new STBeautifyNative();

    private STHumanAction mHumanActionBeautyOutput = new STHumanAction();

    private int mHumanActionCreateConfig = 151568;
    private boolean mIsCreateHumanActionHandleSucceeded = false;

    private boolean mNeedBeautyOutputBuffer = false;
    /**
     * True while any stored body parameter is non-zero; gates both detection and beautification.
     */
    private boolean isNeedBeautybody = false;

    private AtomicBoolean mActionInitialized = new AtomicBoolean(false);
    private AtomicBoolean mBeautyInitialized = new AtomicBoolean(false);

    // 美体参数
    private float[] mBeautifyParams = new float[7];
    /**
     * Positive slider values are scaled by mBeautifyMax and negative ones by mBeautifyMin, index
     * for index with beautyTypes.
     */
    private float[] mBeautifyMax = {1.0f, 0.1f, 0.26f, 0.16f, 1.0f, 1.0f, 1.0f};
    private float[] mBeautifyMin = {1.0f, 0.04f, 0.4f, 0.1f, 1.0f, 1.0f, 0.06f};
    public static int[] beautyTypes = {
            100, 101, 102, 103, 104, 105, 106
    };

    //human_action
    private STHumanAction humanAction = new STHumanAction();
    private STHumanAction rotateHumanAction = new STHumanAction();

    private STMobileSDKWrapper() {
        initBeautifyMax();
    }

    public static STMobileSDKWrapper newInstance() {
        return new STMobileSDKWrapper();
    }

    private void initBeautifyMax() {
        for (int i = 0; i < mBeautifyMax.length; i++) {
            mBeautifyParams[i] = 0.0f;
        }
    }

    /**
     * A no-op once initialized. The flag is set even when createInstance fails, so creation is
     * only attempted again after reset() clears it.
     */
    public synchronized void initBeauty() {
        if (mBeautyInitialized.get()) {
            return;
        }
        int result = mStBeautifyNative.createInstance();

        mStBeautifyNative.setInputSource(0);
        mStBeautifyNative.setBodyRefType(1);
        SVLog.i(TAG, "the result is for initBeautify " + result);
        // Pushes the stored body parameters so values chosen before a pause survive re-creation,
        // then sets the other listed parameters to zero.
        if (result == 0) {
            mStBeautifyNative.setParam(100, mBeautifyParams[0]);
            mStBeautifyNative.setParam(101, mBeautifyParams[1]);
            mStBeautifyNative.setParam(102, mBeautifyParams[2]);
            mStBeautifyNative.setParam(103, mBeautifyParams[3]);
            mStBeautifyNative.setParam(104, mBeautifyParams[4]);
            mStBeautifyNative.setParam(105, mBeautifyParams[5]);
            mStBeautifyNative.setParam(106, mBeautifyParams[6]);
            mStBeautifyNative.setParam(1, 0f);
            mStBeautifyNative.setParam(3, 0f);
            mStBeautifyNative.setParam(4, 0f);
            mStBeautifyNative.setParam(5, 0f);
            mStBeautifyNative.setParam(6, 0f);
            mStBeautifyNative.setParam(7, 0f);
            mStBeautifyNative.setParam(8, 0f);
            mStBeautifyNative.setParam(9, 0f);
        }
        mBeautyInitialized.set(true);
    }

    public void createHumanAction(Context context) {
        if (!mActionInitialized.get()) {
            String modelPath = SvResManager.getInstance().getStBodyModelPath();
            // mActionInitialized is set whatever the result, so creation is not retried;
            // mIsCreateHumanActionHandleSucceeded records only success.
            int result = mSTHumanActionNative.createInstance(modelPath, mHumanActionCreateConfig);
            SVLog.i(TAG, "the result for createInstance for human_action is " + result);
            if (result == 0) {
                mIsCreateHumanActionHandleSucceeded = true;
                mSTHumanActionNative.setParam(9, 1.0f);
            }
            mActionInitialized.set(true);
        }
    }

    public synchronized STHumanAction getHumanAction() {
        return rotateHumanAction;
    }

    public synchronized void reset() {
        if (mActionInitialized.get()) {
            mSTHumanActionNative.reset();
        }
        // Clearing the flag lets the next initBeauty build a fresh beautify instance.
        if (mBeautyInitialized.getAndSet(false)) {
            mStBeautifyNative.destroyBeautify();
        }
    }

    public void destory() {
        if (mActionInitialized.getAndSet(false)) {
            mSTHumanActionNative.destroyInstance();
        }
    }

    /**
     * index must be 0..6 or the array reads throw. Index 1 with value 0.5 stores 0.5 * 0.1 = 0.05,
     * while -0.5 stores -0.5 * 0.04 = -0.02. Type 104 is negated, so index 4 with 0.5 stores -0.5.
     */
    public void setBeautyParam(int index, float value) {
        SVLog.e(TAG, "beautyParam index :" + index + ", value:" + value);

        float currentParam = value * (value > 0 ? mBeautifyMax[index] : mBeautifyMin[index]);
        if (beautyTypes[index] == 104) {
            mBeautifyParams[index] = -currentParam;
        } else {
            mBeautifyParams[index] = currentParam;
        }

        mStBeautifyNative.setParam(beautyTypes[index], mBeautifyParams[index]);

        // A non-zero value turns beautification on directly; a zero value needs a full scan
        // because other parameters may still be set.
        if (currentParam != 0) {
            isNeedBeautybody = true;
        } else {
            checkBeautyParams();
        }
    }

    private boolean isNeedBeautybody() {
        return isNeedBeautybody;
    }

    private void checkBeautyParams() {
        // Counts leading zeros and stops at the first non-zero entry, so the count reaches the
        // array length only when every entry is zero. With {0, 0, 0.05, ...} the count is 2 and
        // beautification stays on.
        int count = 0;
        for (int i = 0; i < mBeautifyParams.length; i++) {
            if (mBeautifyParams[i] == 0) {
                count++;
            } else {
                break;
            }
        }
        isNeedBeautybody = count != mBeautifyParams.length;
    }

    public void setNeedBeautyOutputBuffer(boolean needBeautyOutputBuffer) {
        mNeedBeautyOutputBuffer = needBeautyOutputBuffer;
    }

    public synchronized void processImageData(
            byte[] data,
            int humanActionOrientation,
            int imageWidth,
            int imageHeight,
            boolean mirror) {
        if (!mActionInitialized.get()) {
            return;
        }
        // When detection is skipped, rotateHumanAction keeps its previous result.
        if (mIsCreateHumanActionHandleSucceeded && isNeedBeautybody()) {
            //human action detect
            long humanActionDetectConfig = 402653184L;
            long start = System.currentTimeMillis();
            humanAction = mSTHumanActionNative.humanActionDetect(data,
                    6, humanActionDetectConfig, humanActionOrientation,
                    imageWidth, imageHeight);
            // Mirrored previews pass imageWidth to STHumanAction.humanActionMirror; otherwise the
            // raw detection is used as is.
            if (mirror) {
                rotateHumanAction = STHumanAction.humanActionMirror(imageWidth, humanAction);
            } else {
                rotateHumanAction = humanAction;
            }
            if (rotateHumanAction != null) {
                SVLog.d(TAG, "" + rotateHumanAction.bodyCount);
            }
            return;
        }
    }

    /**
     * Logs the first body's key points as one x list and one y list, such as "pt:2, x=[1.0 2.0];",
     * each prefixed with preFix.
     */
    private void printKeyPoints(STHumanAction rotateHumanAction, String preFix, String xPreFix, String yPreFix) {
        if (rotateHumanAction.bodyCount > 0) {
            int keyPointsCount = rotateHumanAction.bodys[0].keyPointsCount;
            String logx = "pt:" + keyPointsCount + ", " + xPreFix + "=[";
            String logy = "pt:" + keyPointsCount + ", " + yPreFix + "=[";

            for (int i = 0; i < keyPointsCount; i++) {
                float xx = rotateHumanAction.bodys[0].keyPoints[i].getX();
                float xy = rotateHumanAction.bodys[0].keyPoints[i].getY();
                logx = logx + xx + " ";
                logy = logy + xy + " ";
            }
            logx = logx.trim();
            logy = logy.trim();
            logx = logx + "];";
            logy = logy + "];";
            Log.d(TAG, preFix + logx);
            Log.d(TAG, preFix + logy);
        }
    }

    /**
     * Returns -1 without touching the textures when beautify is not initialized or no body
     * parameter is set. Otherwise it returns the native result, which the renderer treats as
     * success only when 0.
     */
    public int processTexture(
            int textureInId,
            int textureOutId,
            int imageWidth,
            int imageHeight,
            int humanActionOrientation) {
        if (!mBeautyInitialized.get()) {
            return -1;
        }

        if (mIsCreateHumanActionHandleSucceeded && isNeedBeautybody()) {
            int result;
            if (!mNeedBeautyOutputBuffer) {
                result = mStBeautifyNative.processTexture(textureInId, imageWidth, imageHeight, humanActionOrientation,
                        rotateHumanAction, textureOutId, mHumanActionBeautyOutput);
            } else {
                // A new array of 4 bytes per pixel is allocated on every call; 720x1280 gives
                // 3,686,400 bytes per frame.
                byte[] beautyInternalOutputBuffer = new byte[imageWidth * imageHeight * 4];
                result = mStBeautifyNative.processTextureAndOutputBuffer(textureInId, imageWidth, imageHeight, humanActionOrientation,
                        rotateHumanAction, textureOutId, beautyInternalOutputBuffer, 6, mHumanActionBeautyOutput);
            }
            // On success the beautify output replaces humanAction, while getHumanAction still
            // returns rotateHumanAction.
            if (result == 0) {
                humanAction = mHumanActionBeautyOutput;
                SVLog.i(TAG, "replace enlarge eye and shrink face action");
            }
            return result;
        }

        return -1;
    }
}
