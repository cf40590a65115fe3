/*
 * Receives QQ login callbacks and passes them to MoeChooseLoginStyleFragment through a weak
 * reference, so a pending login does not keep the fragment alive. Each callback does nothing once
 * the fragment has been collected. A cancel that arrives within one second of this listener's
 * creation, while loginType is 13, is treated as automatic and triggers startKgQqLogin again, up
 * to a shared limit of 10 retries.
 */
package com.zaltatro.moe.login.fragment;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class QqLoginListener implements IUiListener {

    private WeakReference<MoeChooseLoginStyleFragment> fragmentRef;
    /**
     * The creation time lets onCancel tell an immediate cancel apart from one the user made.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * This counter is static, so the limit of 10 is shared by every listener instance in the
     * process.
     */
    private static int retryCount = 0;

    public QqLoginListener(MoeChooseLoginStyleFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onComplete(Object object) {
        // Results that are not a JSONObject are ignored, and the loading dialog stays as it is.
        if (object instanceof JSONObject) {
            if (fragmentRef != null && fragmentRef.get() != null)
                fragmentRef.get().onQqLoginResult((JSONObject) object);
        }
    }

    @Override
    public void onError(UiError uiError) {
        if (fragmentRef != null && fragmentRef.get() != null) {
            fragmentRef.get().loadingDialog.hideDialog();
            fragmentRef.get().showToast(String.format("发生未知错误:%s", uiError.errorCode));
        }
    }

    @Override
    public void onCancel() {
        if (fragmentRef != null && fragmentRef.get() != null) {
            fragmentRef.get().loadingDialog.hideDialog();
            // For example, a cancel 400 ms after construction makes isFirst true, while one after
            // 1500 ms makes it false.
            boolean isFirst = (System.currentTimeMillis() - startTime) < 1000;
            if (isFirst && MoeChooseLoginStyleFragment.loginType == 13) {
                //自动取消；重试登录
                if (retryCount < 10) {
                    retryCount ++;
                    fragmentRef.get().startKgQqLogin();
                    return;
                }
            }
            // With the same conditions, this is reached only once retryCount has hit 10, so the
            // retry limit ends in an error toast instead of another attempt.
            if (isFirst && MoeChooseLoginStyleFragment.loginType == 13) {
                //程序发生异常
                fragmentRef.get().showToast("QQ登录异常，请稍后再试");
            } else {
                fragmentRef.get().showToast("取消登录");
            }
        }
    }

    @Override
    public void onWarning(int i) {

    }
}
