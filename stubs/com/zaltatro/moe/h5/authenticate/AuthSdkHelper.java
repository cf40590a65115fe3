/*
 * Stand-in for the identity-verification SDK helper that the real-name pages hand their web view,
 * file choosers and activity results to. The SDK itself can't be had, so this stand-in handles
 * nothing: every call leaves the work to AuthFragment and AuthWebView's own code paths.
 */
package com.zaltatro.moe.h5.authenticate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class AuthSdkHelper {

    private static final AuthSdkHelper INSTANCE = new AuthSdkHelper();

    public static AuthSdkHelper getInstance() {
        return INSTANCE;
    }

    /** True when the SDK consumed the result; without the SDK nothing is consumed. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Prepares the ID-card page for the SDK; without the SDK the page loads as it is. */
    public void handleIdCard(WebView webView, Context context) {
    }

    /** True when the SDK opened its own chooser; without the SDK the web view's chooser runs. */
    public boolean handleFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, Activity activity,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        return false;
    }

    /** True when the SDK opened its own chooser; without the SDK the web view's chooser runs. */
    public boolean handleOpenFileChooser(ValueCallback<Uri> valueCallback, String acceptType, Activity activity) {
        return false;
    }
}
