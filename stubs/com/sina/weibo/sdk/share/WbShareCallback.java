// Stand-in for the Sina Weibo SDK: WbShareCallback, the share result.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {

    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
