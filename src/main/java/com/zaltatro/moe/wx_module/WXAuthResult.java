package com.zaltatro.moe.wx_module;

/**
 * The result of a WeChat authorization: the code that WeChat handed back, and the openId,
 * unionId and accessToken of the user when they are known.
 */
public class WXAuthResult {

    private String code;
    private String openId;
    private String unionId;
    private String accessToken;

    public WXAuthResult(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
