package com.zaltatro.moe.wx_module;

/**
 * Receives the result of a WeChat authorization started with KGWXApi: the result, or WeChat's
 * error code (-2 cancelled by the user, -4 refused).
 */
public interface WXAuthCallback {

    void onAuthSuccess(WXAuthResult result);

    void onAuthError(int errorCode);
}
