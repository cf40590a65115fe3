package com.zaltatro.shortvideo.core.login;

import android.app.Activity;
import android.content.Intent;

import com.zaltatro.shortvideo.core.login.event.ThirdAuthEvent;

import de.greenrobot.event.EventBus;

/**
 * A third-party sign-in offered on the login page. login() hands on to the platform's SDK; the
 * platform's answer comes back through the static onLogin* methods, which post a ThirdAuthEvent.
 */
public abstract class LoginMode {

    protected final Activity activity;

    protected LoginMode(Activity activity) {
        this.activity = activity;
    }

    /** @param large the login page's icon row asks for the large icon; one image serves both */
    public abstract int getIconRes(boolean large);

    public abstract void login();

    /** Results of screens the mode started; only modes that start one look at them. */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    void release() {
    }

    public static void onLoginSuccess(int op, String openId, String accessToken, String subPlatform) {
        EventBus.getDefault().post(new ThirdAuthEvent(1, op, subPlatform, openId, accessToken, null));
    }

    public static void onLoginFail(int op, String errorMsg) {
        EventBus.getDefault().post(new ThirdAuthEvent(2, op, null, null, null, errorMsg));
    }

    public static void onLoginCancel(int op) {
        EventBus.getDefault().post(new ThirdAuthEvent(0, op, null, null, null, null));
    }
}
