// Stand-in for the QQ connect SDK (com.tencent.tauth): Tencent, the QQ sign-in and share entry.
// QQ sign-in and share are not rebuilt: whether QQ is installed is read from the package manager,
// and every login, re-auth or share reports an error to its listener, since none can happen here.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {

    /** Error code of every call that needs the QQ service. */
    public static final int ERROR_UNAVAILABLE = -6;

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isSupportSSOLogin(Activity activity) {
        return isQQInstalled(activity);
    }

    /** No session is ever opened here. */
    public boolean isSessionValid() {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener, boolean qrcode) {
        reportUnavailable(listener);
        return ERROR_UNAVAILABLE;
    }

    public int reAuth(Activity activity, String scope, IUiListener listener) {
        reportUnavailable(listener);
        return ERROR_UNAVAILABLE;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        reportUnavailable(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        reportUnavailable(listener);
    }

    /** No QQ screen was started, so no result belongs to this SDK. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
                                               IUiListener listener) {
        return false;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    private void reportUnavailable(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_UNAVAILABLE, "QQ service not available",
                    "app id " + appId));
        }
    }
}
