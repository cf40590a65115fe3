/*
 * Wraps the Tencent QQ SDK to share a Bundle of parameters to QQ or Qzone, turning the SDK's
 * listener calls into the simpler QqCallback or QzoneCallback. Each share stores its listener in a
 * field. The hosting activity must forward its onActivityResult here so the SDK's result data
 * reaches that listener.
 */
package com.zaltatro.fanxing.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.shortvideoapp.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class QqShare {

    private Tencent tencent;
    private Activity activity;
    /**
     * Only the listener of the most recent share is kept; starting another share replaces it.
     */
    private IUiListener listener;

    public QqShare(Activity activity) {
        this.activity = activity;
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
    }

    /**
     * 分享到QQ
     */
    public void shareToQQ(Bundle params, final QqCallback callback) {
        Bundle shareParams = new Bundle();
        // Caller keys are copied first and appName is written last, so it always overrides any
        // appName in params.
        if (params != null) {
            shareParams.putAll(params);
        }
        shareParams.putString("appName", activity.getString(R.string.fx_app_name));

        listener = new IUiListener() {
            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            // The SDK response object is dropped; callers learn only that the share completed.
            @Override
            public void onComplete(Object response) {
                if (callback != null) {
                    callback.onComplete();
                }
            }

            // The callback receives only the SDK's error message text.
            @Override
            public void onError(UiError e) {
                if (callback != null) {
                    callback.onError(e.errorMessage);
                }
            }

            // Warnings are ignored and reach no callback.
            @Override
            public void onWarning(int errCode) {

            }
        };
        tencent.shareToQQ(activity, shareParams, listener);
    }

    /**
     * 分享到QQ空间
     */
    public void shareToQzone(Bundle params, final QzoneCallback callback) {
        Bundle shareParams = new Bundle();
        if (params != null) {
            shareParams.putAll(params);
        }
        shareParams.putString("appName", activity.getString(R.string.fx_app_name));

        // Maps SDK events the same way as shareToQQ, but to the Qzone callback type.
        listener = new IUiListener() {
            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onComplete(Object response) {
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(UiError e) {
                if (callback != null) {
                    callback.onError(e.errorMessage);
                }
            }

            @Override
            public void onWarning(int errCode) {

            }
        };
        tencent.shareToQzone(activity, shareParams, listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no earlier share there is no listener, and the result data is ignored.
        if (listener != null) {
            Tencent.handleResultData(data, listener);
        }
    }

    public interface QqCallback {
        void onComplete();
        void onError(String errMsg);
        void onCancel();
    }

    public interface QzoneCallback {
        void onComplete();
        void onError(String errMsg);
        void onCancel();
    }

}
