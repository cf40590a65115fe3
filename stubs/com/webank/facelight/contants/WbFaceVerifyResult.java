// Stand-in for the WeBank face verification SDK: WbFaceVerifyResult. The stand-in SDK never
// verifies a face: a result can only be made as a failure with its error.
package com.webank.facelight.contants;

import java.io.Serializable;

public class WbFaceVerifyResult implements Serializable {

    private final boolean success;
    private final String sign;
    private final WbFaceError error;

    public WbFaceVerifyResult(WbFaceError error) {
        this.success = false;
        this.sign = null;
        this.error = error;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getSign() {
        return sign;
    }

    public WbFaceError getError() {
        return error;
    }
}
