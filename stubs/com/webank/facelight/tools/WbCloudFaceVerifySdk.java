// Stand-in for the WeBank face verification SDK: WbCloudFaceVerifySdk. Face verification is not
// rebuilt: the SDK login always fails through the login listener, so no check is ever started
// and no face is ever reported verified.
package com.webank.facelight.tools;

import android.content.Context;
import android.os.Bundle;

import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.ui.FaceVerifyStatus;

import java.io.Serializable;

public class WbCloudFaceVerifySdk {

    /** Error code of a login that finds no face verification service. */
    public static final String ERROR_UNAVAILABLE = "-1";

    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    public void initSdk(Context context, Bundle data, WbCloudFaceVeirfyLoginListner listener) {
        if (listener != null) {
            listener.onLoginFailed(unavailable());
        }
    }

    /** Only reached after a successful login, which the stand-in never gives: reports failure. */
    public void startWbFaceVeirifySdk(Context context, WbCloudFaceVeirfyResultListener listener) {
        if (listener != null) {
            listener.onFinish(new WbFaceVerifyResult(unavailable()));
        }
    }

    private static WbFaceError unavailable() {
        return new WbFaceError("WBFaceErrorDomainLoginNetwork", ERROR_UNAVAILABLE,
                "face verification not available", "人脸核身服务不可用");
    }

    /** The order a verification is started for. */
    public static class InputData implements Serializable {

        public final String faceId;
        public final String orderNo;
        public final String appId;
        public final String version;
        public final String nonce;
        public final String userId;
        public final String sign;
        public final FaceVerifyStatus.Mode verifyMode;
        public final String keyLicence;

        public InputData(String faceId, String orderNo, String appId, String version, String nonce,
                         String userId, String sign, FaceVerifyStatus.Mode verifyMode,
                         String keyLicence) {
            this.faceId = faceId;
            this.orderNo = orderNo;
            this.appId = appId;
            this.version = version;
            this.nonce = nonce;
            this.userId = userId;
            this.sign = sign;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }
    }
}
