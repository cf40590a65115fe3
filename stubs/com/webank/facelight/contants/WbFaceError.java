// Stand-in for the WeBank face verification SDK: WbFaceError.
package com.webank.facelight.contants;

import java.io.Serializable;

public class WbFaceError implements Serializable {

    /**
     * Unlike WeBank's class, this one gives domain and desc no getters.
     */
    private final String domain;
    private final String code;
    private final String desc;
    private final String reason;

    public WbFaceError(String domain, String code, String desc, String reason) {
        this.domain = domain;
        this.code = code;
        this.desc = desc;
        this.reason = reason;
    }

    public String getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }
}
