/*
 * Carries one verification result from the page to AuthRequestListener.submitH5Result.
 * handleH5Result fills it only through setters, and only verifyData can be read back.
 */
package com.zaltatro.moe.h5.authenticate.b;

/**
 * H5 验证回传实体类
 */


public class H5Result {

    private int status;
    private int verifyType;
    private int errorCode; // 业务层请求的参数 errorCode
    private String errorMsg; //  业务层请求的参数 error_msg
    private String verifyData; //验证数据


    public void setStatus(int status) {
        this.status = status;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getVerifyData() {
        return verifyData;
    }

    public void setVerifyData(String verifyData) {
        this.verifyData = verifyData;
    }

    @Override
    public String toString() {
        // Labels fields with the payload keys that handleH5Result reads, so verifyType prints as
        // vType and errorCode as error_code.
        return "H5ResultCallBackEntity{" +
                "status=" + status +
                ", vType=" + verifyType +
                ", error_code=" + errorCode +
                ", error_msg='" + errorMsg + '\'' +
                ", verify_data='" + verifyData + '\'' +
                '}';
    }

}
