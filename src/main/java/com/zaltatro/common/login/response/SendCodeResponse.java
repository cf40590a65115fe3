package com.zaltatro.common.login.response;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.moe.common.ErrorCodeMessages;

/**
 * Reply of the send-verify-code request: status 1 with the captcha text and the count of codes
 * sent, or another status with the error code and the server's error text.
 */
public class SendCodeResponse {
    private int status;
    private String captcha;
    private int count;
    private int errorCode;
    private String error;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * The message to show for a failed send: the text of a known error code, else the server's
     * own error text, else the unknown-error text.
     */
    public static String getMobileCodeErrorMessage(Context context, int errorCode, String errorMsg) {
        String known = ErrorCodeMessages.getErrorMessage(errorCode);
        if (!TextUtils.isEmpty(known) && !"未知错误".equals(known)) {
            return known;
        }
        return TextUtils.isEmpty(errorMsg) ? "未知错误" : errorMsg;
    }
}
