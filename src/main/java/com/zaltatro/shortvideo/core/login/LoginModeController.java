/*
 * Sets up the login page's third-party sign-ins and passes the page's results and teardown on to
 * them. The constructor fills one list with a WeChat mode and then a QQ mode, and getLoginModes
 * hands out that same list, so the page sees them in that order. onActivityResult sends each
 * result to every mode, but only the QQ mode acts on it, handing it to the SDK together with its
 * pending listener. release lets each mode drop its state and then empties the list, so later
 * calls reach no mode. Outcomes go out as ThirdAuthEvents through LoginMode's static helpers.
 */
package com.zaltatro.shortvideo.core.login;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zaltatro.shortvideo.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The third-party sign-ins of one login page: WeChat (op 36), whose answer comes back through
 * WXEntryActivity, and QQ (op 1), whose answer comes through the page's onActivityResult.
 */
public class LoginModeController {

    /**
     * getLoginModes returns this list itself, not a copy, so a caller that changes it also changes
     * what onActivityResult and release walk over.
     */
    private final List<LoginMode> loginModes = new ArrayList<>();

    public LoginModeController(Activity activity) {
        loginModes.add(new WeChatLoginMode(activity));
        loginModes.add(new QqLoginMode(activity));
    }

    public List<LoginMode> getLoginModes() {
        return loginModes;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (LoginMode mode : loginModes) {
            mode.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void release() {
        for (LoginMode mode : loginModes) {
            mode.release();
        }
        loginModes.clear();
    }

    /** Asks WeChat for an auth code; WXEntryActivity turns it into the result. */
    static class WeChatLoginMode extends LoginMode {

        private static final String APP_ID = "YOUR_WEIXIN_APP_ID";

        WeChatLoginMode(Activity activity) {
            super(activity);
        }

        @Override
        public int getIconRes(boolean large) {
            return R.drawable.share_icon_wechat;
        }

        @Override
        public void login() {
            IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), APP_ID);
            // When the SDK reports no usable WeChat, the failure is posted at once with the
            // not-installed message, and no request is sent.
            if (!api.isWXAppSupportAPI()) {
                onLoginFail(36, activity.getString(R.string.fx_share_thirdshare_wechat_error_not_installed));
                return;
            }
            api.registerApp(APP_ID);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "login";
            // A false from sendReq means the request never left, so a failure with no message is
            // posted; on success nothing is posted here.
            if (!api.sendReq(req)) {
                onLoginFail(36, null);
            }
        }
    }

    /** Signs in through the QQ SDK; its answer holds the openid and the access token. */
    static class QqLoginMode extends LoginMode {

        private Tencent tencent;
        private IUiListener listener;

        QqLoginMode(Activity activity) {
            super(activity);
        }

        @Override
        public int getIconRes(boolean large) {
            return R.drawable.share_icon_qq;
        }

        @Override
        public void login() {
            // The SDK instance is made on the first login and kept for later attempts with this
            // mode.
            if (tencent == null) {
                tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
            }
            // Each login makes a new listener that replaces the old one, so onActivityResult
            // delivers only to the latest attempt.
            listener = new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    JSONObject json = response instanceof JSONObject ? (JSONObject) response : null;
                    String openId = json != null ? json.optString("openid") : null;
                    String accessToken = json != null ? json.optString("access_token") : null;
                    // optString gives "" for a missing key, so these checks catch an answer
                    // without openid or token; a response that is not JSON leaves both null, and
                    // either case posts a failure with no message.
                    if (openId == null || openId.isEmpty() || accessToken == null || accessToken.isEmpty()) {
                        onLoginFail(1, null);
                    } else {
                        onLoginSuccess(1, openId, accessToken, null);
                    }
                }

                @Override
                public void onError(UiError error) {
                    onLoginFail(1, error != null ? error.errorMessage : null);
                }

                @Override
                public void onCancel() {
                    onLoginCancel(1);
                }

                @Override
                public void onWarning(int code) {
                }
            };
            // The SDK answers through this listener partly by way of the page's onActivityResult,
            // which is why the listener is kept in a field.
            tencent.login(activity, "all", listener, false);
        }

        @Override
        void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results that arrive before any login, or after release, are dropped because the
            // listener is null.
            if (listener != null) {
                Tencent.onActivityResultData(requestCode, resultCode, data, listener);
            }
        }

        @Override
        void release() {
            // Only the listener is dropped; the SDK instance stays for the next login.
            listener = null;
        }
    }
}
