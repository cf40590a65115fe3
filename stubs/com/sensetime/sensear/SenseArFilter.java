// Stand-in for the SenseTime SenseAR SDK class SenseArFilter (the SDK's native colour filter is
// not served by any registry). It answers as a device with no filter engine: no instance is made
// and no texture is processed, so callers keep their unfiltered texture.
package com.sensetime.sensear;

public class SenseArFilter {

    /** Result code: the filter engine is not available. */
    public static final int ERROR_UNAVAILABLE = -1;

    /** 0 when an instance was made. */
    public int createInstance() {
        return ERROR_UNAVAILABLE;
    }

    /** style is the path of a filter model. */
    public int setStyle(String style) {
        return ERROR_UNAVAILABLE;
    }

    public int setParam(int type, float value) {
        return ERROR_UNAVAILABLE;
    }

    /** 0 when textureOut holds the filtered textureIn. */
    public int processTexture(int textureIn, int width, int height, int textureOut) {
        return ERROR_UNAVAILABLE;
    }

    public void destroyInstance() {
    }
}
