// Stand-in for the WeBank face verification SDK: FaceVerifyStatus, holding the check modes.
package com.webank.facelight.ui;

public class FaceVerifyStatus {

    public enum Mode {
        REFLECTION,
        ACT,
        NUM
    }
}
