// Stand-in for the SenseTime SenseAR SDK class ApiResult (the SDK is not served by any registry):
// what one server request returned besides its body: the HTTP code and the body's status and
// reason.
package com.sensetime.sensear.utils;

public class ApiResult {

    private int httpCode;
    private String status;
    private String reason;

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
