// Stand-in for the SenseTime STMobile SDK: STMobileHumanActionNative, body detection. The native
// engine is not rebuilt: createInstance fails, and detection finds no bodies.
package com.sensetime.stmobile;

import com.sensetime.stmobile.model.STHumanAction;

public class STMobileHumanActionNative {

    /** Result code of a call that needs the native engine. */
    public static final int ST_E_UNAVAILABLE = -1;

    public int createInstance(String modelPath, int config) {
        return ST_E_UNAVAILABLE;
    }

    public int setParam(int type, float value) {
        return ST_E_UNAVAILABLE;
    }

    public int reset() {
        return ST_E_UNAVAILABLE;
    }

    public void destroyInstance() {
    }

    public STHumanAction humanActionDetect(byte[] imageData, int imageFormat, long detectConfig,
                                          int rotate, int imageWidth, int imageHeight) {
        return new STHumanAction();
    }
}
