/*
 * Exposes native functions to the authentication web page through a WebView JavaScript interface
 * and routes each call one of three ways. Screen actions are posted as Message codes to the
 * supplied Handler. Authentication data and results go to the listener held by AuthRequestHolder.
 * Delayed answers return to the page through mStatusListener, which runs javascript: URLs on the
 * AuthWebView. The two superCall overloads carry many operations by integer id: the one with a
 * JSON payload returns an empty string, and the other returns a JSON string. Page calls arrive on
 * the WebView's bridge thread, so Handler messages carry the work over to the Handler's own
 * thread.
 */
package com.zaltatro.moe.h5.authenticate;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.base.utils.AppUtils;
import com.zaltatro.moe.h5.H5Entity;
import com.zaltatro.moe.h5.authenticate.a.AuthStatusListener;
import com.zaltatro.moe.h5.authenticate.b.DeviceIdInfo;
import com.zaltatro.moe.h5.authenticate.b.H5Result;
import com.zaltatro.moe.h5.authenticate.b.UserInfo;
import com.zaltatro.moe.h5.authenticate.b.VersionInfo;
import com.zaltatro.moe.login.MoeLoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthJsBridge {

    private Activity activity;

    private H5Entity h5Entity;

    private Handler handler;

    private AuthWebView webView;

    /**
     * Only stores references. The handler may be null for setTitle and handleH5Result, which check
     * it; the other Handler calls rely on their catch blocks instead.
     */
    public AuthJsBridge(Activity activity, H5Entity h5Entity, Handler handler, AuthWebView webView) {
        this.activity = activity;
        this.h5Entity = h5Entity;
        this.handler = handler;
        this.webView = webView;
    }

    /**
     * Passes the page's integer through unchanged in arg1; the Handler decides what the value and
     * the message code mean.
     */
    @JavascriptInterface
    public void closeRefreshIcon(int i) {
        try {
            Message msg = handler.obtainMessage();
            msg.arg1 = i;
            msg.what = 65557;
            handler.sendMessage(msg);
        } catch (Exception e) {
            if (KGLog.isDebug())
                e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void refresh() {
        try {
            // Carries no data; the message code alone identifies the request.
            handler.sendEmptyMessage(65545);
        } catch (Exception e) {
            if (KGLog.isDebug())
                e.printStackTrace();
        }

    }

    /**
     * Same pattern as closeRefreshIcon with a different message code; the int goes through as
     * arg1.
     */
    @JavascriptInterface
    public void interceptQuitPage(int i) {
        try {
            Message msg = handler.obtainMessage();
            msg.arg1 = i;
            msg.what = 65556;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Value given to the page by getSign once the user is logged in; starts empty.
     */
    private String sign = "";

    /**
     * When not logged in, opens the login screen and returns an empty string at once instead of
     * waiting, so the page has to ask again after login.
     */
    @JavascriptInterface
    public String getSign() {
        try {
            //未登录时跳转登录页并返回空值
            if (!MyApplication.getInstance().isLogin){
                Intent intent = new Intent(activity, MoeLoginActivity.class);
                activity.startActivity(intent);
                return "";
            }
            return sign;
        } catch (Exception e) {
            if (KGLog.isDebug())
                e.printStackTrace();
        }

        return "";
    }

    @JavascriptInterface
    public String getClientVar() {
        try {
            return AppUtils.getVersionName(activity);
        } catch (Exception e) {
            if (KGLog.isDebug())
                e.printStackTrace();
        }

        return "";
    }


    /**
     * Uses the same message code as the close step in handleH5Result, so the Handler treats both
     * close paths alike.
     */
    @JavascriptInterface
    public void closeWindow() {
        try {
            Message msg = handler.obtainMessage();
            msg.what = 65541;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Expects JSON such as {"title":"Pay"}; a missing or empty title is ignored. Malformed JSON or
     * any other exception is caught and printed.
     */
    @JavascriptInterface
    public void setTitle(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String title = jsonObject.optString("title", "");
            if (TextUtils.isEmpty(title)) {
                return;
            }
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.obj = title;
                msg.what = 65559;
                handler.sendMessage(msg);
            }
            // Fills the entity's title only while it has none, so the first non-empty title sticks
            // there while the Handler still receives every later one.
            if (TextUtils.isEmpty(h5Entity.getTitle())) {
                h5Entity.setTitle(title);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Dispatches by method id; unknown ids do nothing. Cases that reach AuthRequestHolder throw
     * NullPointerException out of this call when no listener is registered, because the helpers
     * below catch only JSONException.
     */
    @JavascriptInterface
    public String superCall(int method, String jsonStr) {
        if (KGLog.isDebug()) {
            KGLog.d("BLUE", "" + method + "  jsonStr:" + jsonStr);
        }

        switch (method) {
            // Finishes the activity directly on the calling thread, then tells the listener to
            // close the auth flow.
            case 158: { // 关闭H5Activity
                if (activity != null) {
                    activity.finish();
                }
                AuthRequestHolder.getRequestListener().closeAuth();
            }

            break;
            case 827: {
                handleAuthResult(jsonStr);
            }
            break;

            case 794: {
                this.handleH5Result(jsonStr);
            }

            break;

            case 821: {//系统权限状态获取

                // Registers the shared mStatusListener; the permission status is reported later
                // through onAccessStatus rather than returned here.
                AuthRequestHolder.getRequestListener().addStatusListener(mStatusListener);
            }
            break;
            case 795: {

                this.handlePartnerLogin(jsonStr);
            }
            break;
            case 166: {
                // Reuses the page-facing setTitle with the same JSON payload.
                this.setTitle(jsonStr);

            }
            break;
            default:
                break;
        }

        return "";
    }

    /**
     * Only status 1 counts as success. A missing status defaults to 0 and is ignored, and a parse
     * error is only logged in debug builds.
     */
    private void handleAuthResult(String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            int status = jsonObject.optInt("status", 0);
            if (status == 1) {
                AuthRequestHolder.getRequestListener().notifyAuthSuccess();
            }
        } catch (JSONException e) {
            if (KGLog.isDebug())
                e.printStackTrace();
        }

    }

    /**
     * optString converts numbers, so {"partner":1} and {"partner":"1"} both choose the first
     * partner. A missing key becomes "0" and falls through to the toast branch.
     */
    private void handlePartnerLogin(String partner) {
        try {
            JSONObject jsonObject = new JSONObject(partner);
            String partnerStatus = jsonObject.optString("partner", "0");
            if ("1".equals(partnerStatus)) {
                AuthRequestHolder.getRequestListener()
                    .authorizeFirstPartner(mStatusListener);
            } else if ("2".equals(partnerStatus)) {
                AuthRequestHolder.getRequestListener().authorizeSecondPartner(mStatusListener);
            } else {
                ToastUtils.show(MyApplication.getContext(), "");
            }
        } catch (JSONException e) {
            if (KGLog.isDebug())
                e.printStackTrace();
        }

    }

    /**
     * One instance serves both the permission (821) and partner (795) requests. Its callbacks
     * answer by calling JavaScript functions on the page, so each reply arrives as a call rather
     * than as a return value.
     */
    AuthStatusListener mStatusListener = new AuthStatusListener() {
        @Override
        public void onAccessStatus(int status) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("status", status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // For status 1 the page runs KgWebMobileCall.haveSysAccess({"status":1}).
            webView.loadUrl(
                "javascript:KgWebMobileCall.haveSysAccess(" + jsonObject.toString() + ")");
        }

        @Override
        public void onOpenPlatInfo(int status, String openId, String accessToken,
                                   String thirdAppid,
                                   String partner) {
            // Builds {"status":s,"data":{"openid":...}}. org.json drops a key whose value is null,
            // so a null openId leaves openid out of data instead of sending null.
            JSONObject jsonObject = new JSONObject();
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObject.put("status", status);
                jsonObj.put("openid", openId);
                jsonObj.put("access_token", accessToken);
                jsonObj.put("third_appid", thirdAppid);
                jsonObj.put("partner", partner);
                jsonObject.put("data", jsonObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webView.loadUrl(
                "javascript:KgWebMobileCall.getOpenplatInfoStatus(" + jsonObject.toString() + ")");
        }
    };

    /**
     * Synchronous queries answered as JSON strings. An unknown tag, or a JSONException, leaves the
     * returned string empty.
     */
    @JavascriptInterface
    public String superCall(int tag) {
        if (KGLog.isDebug()) {
            KGLog.d("BLUE", "" + tag);
        }
        String resultStr = "";
        switch (tag) {
            case 101: { //获取用户信息
                UserInfo userInfo = AuthRequestHolder.getRequestListener().getUserInfo();

                JSONObject json = new JSONObject();
                try {
                    // A null UserInfo gives empty strings for every key except appid, which falls
                    // back to "3128". With a non-null UserInfo, any null field is left out of the
                    // JSON.
                    json.put("status", userInfo != null ? userInfo.getStatus() : "");
                    json.put("nickName", userInfo == null ? "" : userInfo.getNickName());
                    json.put("", userInfo == null ? "" : userInfo.getExtra());
                    json.put("photo", userInfo == null ? "" : userInfo.getPhoto());
                    json.put("token", userInfo == null ? "" : userInfo.getToken());
                    json.put("appid", userInfo == null ? "3128" : userInfo.getAppid());

                    resultStr = json.toString();
                    if (KGLog.isDebug()) {
                        KGLog.d("101  resultStr :" + resultStr);
                    }
                } catch (JSONException e) {
                    if (KGLog.isDebug())
                        e.printStackTrace();
                }
            }

            break;
            case 122: {
                // A null VersionInfo gives {"status":"","version":""}.
                VersionInfo versionInfo = AuthRequestHolder.getRequestListener().getVersionInfo();

                JSONObject json = new JSONObject();
                try {
                    json.put("status", versionInfo != null ? versionInfo.getStatus() : "");
                    json.put("version", versionInfo == null ? "" : versionInfo.getVersion());

                    resultStr = json.toString();
                    if (KGLog.isDebug()) {
                        KGLog.d("122  resultStr :" + resultStr);
                    }
                } catch (JSONException e) {
                    if (KGLog.isDebug())
                        e.printStackTrace();
                }
            }
            break;

            case 124: {
                // Empty strings are used when no device info is available; a non-null info with a
                // null id omits that key.
                DeviceIdInfo deviceIdInfo = AuthRequestHolder.getRequestListener().getDeviceIds();
                JSONObject json = new JSONObject();
                try {
                    json.put("mid", deviceIdInfo == null ? "" : deviceIdInfo.getMid());
                    json.put("mid_v2", deviceIdInfo == null ? "" : deviceIdInfo.getMidV2());
                    json.put("dfid", deviceIdInfo == null ? "" : deviceIdInfo.getDfid());
                    resultStr = json.toString();
                    if (KGLog.isDebug()) {
                        KGLog.d("124  resultStr :" + resultStr);
                    }
                } catch (JSONException e) {
                    if (KGLog.isDebug())
                        e.printStackTrace();
                }
            }

            break;
        }
        return resultStr;
    }

    /**
     * 解析并提交 H5 验证结果
     */
    private void handleH5Result(String jsonData) {
        // Absent fields default to 0 or empty before being copied into H5Result. The result is
        // submitted before the optional close, so the listener receives it even when the page is
        // closed.
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            int status = jsonObject.optInt("status", 0);
            int vtype = jsonObject.optInt("vType", 0);
            int errorCode = jsonObject.optInt("error_code", 0);
            String errorMsg = jsonObject.optString("error_msg", "");
            String verifyData = jsonObject.optString("verify_data", "");
            int isClose = jsonObject.optInt("", 0);


            H5Result h5Result = new H5Result();
            h5Result.setStatus(status);
            h5Result.setVerifyType(vtype);
            h5Result.setErrorCode(errorCode);
            h5Result.setErrorMsg(errorMsg);
            h5Result.setVerifyData(verifyData);

            AuthRequestHolder.getRequestListener().submitH5Result(h5Result);

            //执行关闭H5
            if (isClose == 1) {
                // With no handler the close request is skipped without notice.
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 65541;
                    handler.sendMessage(msg);
                }

            }
        } catch (JSONException e) {

            if (KGLog.isDebug())
                e.printStackTrace();
            // Unparseable JSON is reported to the listener as error code 1 instead of submitting a
            // result.
            AuthRequestHolder.getRequestListener().onAuthError(1, "");
        }
    }


}
