/*
 * Receives WeChat SDK callbacks for both login authorization and share results. onCreate and
 * onNewIntent pass the incoming intent to the IWXAPI, which calls onResp. An auth response starts
 * a two-step HTTP chain: the code is exchanged for an access token and open id, then user info is
 * fetched, and its nickname and avatar URL are saved to shared preferences before LoginMode is
 * told of success. Any other response type is handled as a share result, reported by toast and
 * ShareEvent using the static scene set earlier through setScene. Each outcome of onResp ends by
 * finishing the activity.
 */
package com.zaltatro.shortvideoapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.fanxing.core.common.http.HttpClient;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.fanxing.core.common.tracker.PageTracker;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.shortvideo.core.login.LoginMode;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.event.ShareFinishedEvent;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final String KEY_WEIXIN_NICKNAME = "KEY_WEIXIN_NICKNAME";
    public static final String KEY_WEIXIN_HEAD_IMG_URL = "KEY_WEIXIN_HEAD_IMG_URL";
    /**
     * Static so the value set through setScene before a share still holds when the response
     * arrives in a new activity instance.
     */
    private static int scene = 0;
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getIntent().getIntExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDAUTH);
        api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WEIXIN_APP_ID");
        // handleIntent dispatches the intent to onReq or onResp of this handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest intent, and the null check covers api
        // not yet having been created in onCreate.
        setIntent(intent);
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onResume(this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests from WeChat are accepted without action, and no branch here finishes the
        // activity.
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                break;
            default:
                break;
        }

    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The cast holds because the response type was just matched against
                // COMMAND_SENDAUTH.
                SendAuth.Resp sendAuthResp = (SendAuth.Resp) baseResp;
                String code = sendAuthResp.code;
                requestAccessToken(code);
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                onAuthCancelled();
            } else {
                // Any error code other than OK or user cancel is reported as a login failure with
                // no message.
                onAuthError(null);
            }
        } else {
            // scene 0 shares to friends, anything else to moments
            int mShareScene = scene == 0 ? 3 : 4;
            // Example: with scene 1 and ERR_OK, the user sees the success toast and ShareEvent(0,
            // 4, null) is posted; a cancel posts ShareEvent(2) and any other code ShareEvent(1).
            if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtils.showToast(WXEntryActivity.this, R.string.fx_share_cancel);
                EventBus.getDefault().post(new ShareEvent(2));
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                ToastUtils.showToast(WXEntryActivity.this, R.string.fx_share_success);
                EventBus.getDefault().post(new ShareEvent(0, mShareScene, null));
            } else {
                ToastUtils.showToast(WXEntryActivity.this, R.string.fx_share_fail);
                EventBus.getDefault().post(new ShareEvent(1));
            }

            // ShareFinishedEvent follows the outcome event whatever the result.
            EventBus.getDefault().post(new ShareFinishedEvent());
            finish();
        }
    }

    private void onAuthError(String error) {
        // All three LoginMode calls pass the same code 36, so any change to it has to be made in
        // each of them.
        LoginMode.onLoginFail(36, error);
        finish();
    }

    private void onAuthCancelled() {
        LoginMode.onLoginCancel(36);
        finish();
    }

    private void sendLoginResult(String accessToken, String openId, String unionId) {
        LoginMode.onLoginSuccess(36, openId, accessToken, unionId);
        finish();
    }

    /**
     * First step of the login chain; a successful parse continues to requestUserInfo, and every
     * other path reports an auth error.
     */
    private void requestAccessToken(String code) {
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?"
                + "appid=YOUR_WEIXIN_APP_ID"
                + "&secret=YOUR_WEIXIN_APP_SECRET"
                + "&code=" + code + "&grant_type=authorization_code";

        HttpClient.get(url, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                Logger.debug("--->获取 access token失败:" + responseString);
                onAuthError(null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                // A 204 response has no body to parse and counts as failure; getString throws
                // JSONException if access_token or openid is absent, which also routes to
                // onAuthError.
                if (statusCode != 204) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        final String accessToken = jsonObject.getString("access_token");
                        final String openId = jsonObject.getString("openid");
                        requestUserInfo(accessToken, openId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onAuthError(null);
                    }
                } else {
                    onAuthError(null);
                }
            }
        });
    }

    /**
     * The token and open id are final so the callback can capture them and pass them unchanged to
     * sendLoginResult.
     */
    private void requestUserInfo(final String accessToken, final String openId) {
        String url = "https://api.weixin.qq.com/sns/userinfo?"
                + "access_token=" + accessToken
                + "&openid=" + openId;

        HttpClient.get(url, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                onAuthError(null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                if (statusCode != 204) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        String nickName = jsonObject.getString("nickname");
                        jsonObject.optInt("sex");
                        // optString yields an empty string when headimgurl is absent, whereas
                        // getString for nickname and unionid throws and fails the login.
                        String headImgUrl = jsonObject.optString("headimgurl");
                        // Preferences are written before unionid is read, so if unionid is missing
                        // the catch block overwrites both saved values with empty strings.
                        SharedPreferencesUtil.put(WXEntryActivity.this, KEY_WEIXIN_NICKNAME, nickName);
                        SharedPreferencesUtil.put(WXEntryActivity.this, KEY_WEIXIN_HEAD_IMG_URL, headImgUrl);
                        String unionId = jsonObject.getString("unionid");
                        sendLoginResult(accessToken, openId, unionId);
                    } catch (JSONException e) {
                        SharedPreferencesUtil.put(WXEntryActivity.this, KEY_WEIXIN_NICKNAME, "");
                        SharedPreferencesUtil.put(WXEntryActivity.this, KEY_WEIXIN_HEAD_IMG_URL, "");
                        e.printStackTrace();
                        onAuthError(null);
                    }
                } else {
                    onAuthError(null);
                }
            }
        });
    }

    /**
     * Must be called before the share request is sent, because onResp reads the value when the
     * response arrives.
     */
    public static void setScene(int mScene) {
        scene = mScene;
    }
}
