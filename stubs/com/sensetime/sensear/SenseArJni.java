// Stand-in for the SenseTime SenseAR SDK class SenseArJni, the SDK's native render engine (not
// served by any registry). It answers as a device with no effects: no model or material loads
// (material results are -8, unsupported), nothing is detected, and a rendered frame is the input
// frame unchanged.
package com.sensetime.sensear;

import android.content.res.AssetManager;

import com.sensetime.sensear.detectResult.SenseArDetectResult;
import com.sensetime.sensear.hotlink.SenseArHotLinkInfo;

class SenseArJni {

    /** Engine result: the material is not supported. */
    static final int E_UNSUPPORTED_MATERIAL = -8;

    void initWithFullModelPath(int modelType, String modelFilesPath) {
    }

    void initWithAssetModelPath(int modelType, String modelFilesPath, AssetManager assets) {
    }

    int initGLResource() {
        return 0;
    }

    void releaseGLResource() {
    }

    void destroy() {
    }

    void setFrameSize(int width, int height) {
    }

    int setMaxImageMemory(float maxImageMemory) {
        return 0;
    }

    void setRemoteConfig(String config, int currentTime) {
    }

    void resetDetectTypes() {
    }

    int forceDetectWithTypes(int types) {
        return 0;
    }

    /** Needs no sensor input. */
    int getNeededInputParaType() {
        return 0;
    }

    boolean isDetectDataOpenedWithType(long type) {
        return false;
    }

    /** Null: there is no frame info without detection. */
    byte[] getBeautifyAndFrameInfo(byte[] data, int inputFormat, int width, int height, boolean isMirror,
                                   SenseArInputPara inputPara, int textureIn, int textureOut, byte[] dstData,
                                   int dstFormat, SenseArDetectResult detectResult) {
        return null;
    }

    byte[] parseFrameInfo(byte[] frameInfo) {
        return null;
    }

    int setParam(int type, float value) {
        return 0;
    }

    int setBeautifyParam(int type, float strength) {
        return 0;
    }

    void setTimeReportListener(SenseArMaterialRender.SenseArTimeReportListener listener) {
    }

    void setMaterialRenderListener(SenseArMaterialRender.MaterialRenderListener listener) {
    }

    /** Clearing (null material) succeeds; any material is unsupported. */
    int loadMaterial(String materialPath, String materialId) {
        return materialPath == null ? 0 : E_UNSUPPORTED_MATERIAL;
    }

    int changePackage(String materialPath, String materialId, int[] packageIds) {
        return E_UNSUPPORTED_MATERIAL;
    }

    int addPackage(String materialPath, String materialId, int[] packageIds) {
        return E_UNSUPPORTED_MATERIAL;
    }

    int removePackage(int packageId) {
        return 0;
    }

    void clearPackages() {
    }

    /** Frames shown with a material: none, as none loads. */
    long getDisplayedFrames() {
        return 0;
    }

    SenseArMaterialPart[] getMaterialParts() {
        return null;
    }

    void setMaterialParts(int[] enableFlags, int count) {
    }

    int setExpressionDetects(int[] expressionDetects) {
        return 0;
    }

    int setExpressionThreshold(int expressionType, float threshold) {
        return 0;
    }

    /** No expression is detected: every flag is cleared. */
    int getExpressionResult(boolean[] results) {
        if (results != null) {
            java.util.Arrays.fill(results, false);
        }
        return 0;
    }

    /** The number of actions found in the frame: none. */
    int getActionInfo(SenseArActionInfo[] buffer) {
        return 0;
    }

    SenseArHotLinkInfo[] getHotlinkInfo() {
        return null;
    }

    /**
     * Renders one frame. With no material loaded the output is the input; for textures (buffers
     * null) the caller's output texture is left as it is.
     */
    int renderAd(int inputWidth, byte[] inputBuffer, int outputWidth, byte[] outputBuffer, int imageFormat) {
        if (inputBuffer != null && outputBuffer != null && inputBuffer != outputBuffer) {
            System.arraycopy(inputBuffer, 0, outputBuffer, 0, Math.min(inputBuffer.length, outputBuffer.length));
        }
        return 0;
    }
}
