// Stand-in for the SenseTime STMobile SDK: STBeautifyNative, the body beautify renderer. The
// native engine is not rebuilt: createInstance fails, and no texture is ever processed.
package com.sensetime.stmobile;

import com.sensetime.stmobile.model.STHumanAction;

public class STBeautifyNative {

    /** Result code of a call that needs the native engine. */
    public static final int ST_E_UNAVAILABLE = -1;

    public int createInstance() {
        return ST_E_UNAVAILABLE;
    }

    public int setInputSource(int source) {
        return ST_E_UNAVAILABLE;
    }

    public int setBodyRefType(int type) {
        return ST_E_UNAVAILABLE;
    }

    public int setParam(int type, float value) {
        return ST_E_UNAVAILABLE;
    }

    public void destroyBeautify() {
    }

    public int processTexture(int textureIn, int width, int height, int rotate,
                              STHumanAction humanAction, int textureOut, STHumanAction humanActionOut) {
        return ST_E_UNAVAILABLE;
    }

    public int processTextureAndOutputBuffer(int textureIn, int width, int height, int rotate,
                                             STHumanAction humanAction, int textureOut,
                                             byte[] outputBuffer, int outputFormat,
                                             STHumanAction humanActionOut) {
        return ST_E_UNAVAILABLE;
    }
}
