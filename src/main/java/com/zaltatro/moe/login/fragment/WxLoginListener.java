/*
 * Forwards WeChat auth success and error callbacks to MoeChooseLoginStyleFragment. It holds the
 * fragment through a weak reference, so the callbacks do nothing once the fragment is gone.
 */
package com.zaltatro.moe.login.fragment;

import com.zaltatro.moe.wx_module.WXAuthCallback;
import com.zaltatro.moe.wx_module.WXAuthResult;

import java.lang.ref.WeakReference;

public class WxLoginListener implements WXAuthCallback {

    /**
     * The weak reference lets the fragment be garbage collected while an auth request is still
     * pending.
     */
    private WeakReference<MoeChooseLoginStyleFragment> fragmentRef;

    public WxLoginListener(MoeChooseLoginStyleFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onAuthSuccess(WXAuthResult result) {
        if (fragmentRef != null && fragmentRef.get() != null) {
            fragmentRef.get().onWxLoginResult(result);
        }
    }

    @Override
    public void onAuthError(int errorCode) {
        if (fragmentRef != null && fragmentRef.get() != null) {
            fragmentRef.get().onLoginFailed(errorCode);
        }
    }
}
