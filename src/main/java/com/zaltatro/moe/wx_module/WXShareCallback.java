package com.zaltatro.moe.wx_module;

/**
 * Receives the result of a share to WeChat.
 */
public interface WXShareCallback {

    void onWxShareSuccess(int errCode);

    void onWxShareError(int errCode, String errMsg);

    void onWxShareCancel(int errCode, String errMsg);
}
