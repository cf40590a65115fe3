package com.zaltatro.sina_module;

/**
 * Told how a share to Weibo ended.
 */
public interface ShareCallback {

    void onWeiboShareSuccess();

    void onWeiboShareFail();

    void onWeiboShareCancel();
}
