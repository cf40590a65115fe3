/*
 * Bridges JavaScript running in the host's WebView to native actions and sends the answers back as
 * scripts. Pages call the method exposed as "external", which only posts the raw JSON to the host
 * as message what=5. dispatchCommand parses that JSON, checks its sign against the current page's
 * host name, and routes the command by its cmd number, mostly by posting a Message with its own
 * what code to the host. Commands that expect an answer store their JavaScript callback name in
 * callbacks under the cmd and set currentCmd, so the later result methods know which callback to
 * answer. WebSocket commands keep one client per socketId in sockets, with all map access
 * synchronized on the map.
 */
package com.zaltatro.fanxing.core.modul.browser.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.liveroom.LiveRoomHelper;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.CryptoUtils;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.user.entity.CurrentUserHolder;
import com.zaltatro.fanxing.core.modul.user.entity.LoginUserInfo;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Js调用native
 */
public class JavascriptMessageHelper {

    /**
     * Receives every outgoing Message and supplies the WebView and Activity. Every action in this
     * class goes through it.
     */
    private BrowserHost host;
    /**
     * JavaScript callback names keyed by command number. A new request for the same cmd overwrites
     * the stored name, and some result paths set the entry back to null once it has been answered.
     */
    private HashMap<Integer, String> callbacks = new HashMap<>();
    /**
     * Only one pending command is tracked at a time. Any later command that stores a callback
     * replaces it, so the result methods answer only the most recent one. sendResultCode resets it
     * to 0.
     */
    private int currentCmd;

    /**
     * Static, so the value is shared by every instance and read by launchPage.
     */
    public static Bundle extras;
    public static int requestCode;

    /**
     * Time of the last token refresh in epoch milliseconds, used as the throttle in
     * handelRefreshToken. It starts at 0, so the first call always passes.
     */
    private long lastRefreshTime;

    /**
     * Stops requestLogin from stacking login dialogs. It is cleared only by the dialog's dismiss
     * listener.
     */
    private boolean dialogShowing = false;

    /**
     * Maps a socketId to its client. Access is synchronized on this map because onClose runs on
     * the socket's thread and closeAllSockets runs on the IO executor.
     */
    private HashMap<Integer, WebSocketBridge> sockets = new HashMap<>();
    /**
     * The interface is registered only if the WebView already exists at construction. If host
     * returns null here, pages get no "external" object.
     */
    public JavascriptMessageHelper(BrowserHost host) {
        this.host = host;
        WebView webView = host.getWebView();
        if (webView != null) {
            webView.addJavascriptInterface(new JavaWebExternal(), "external");

        }
    }

    /**
     * Forwards the static requestCode and extras, so it uses whatever values were last assigned to
     * them.
     */
    public void launchPage(Context context){
        ActivityHelper.handleDeepLinkCode(context,requestCode,extras);
    }

    /**
     * 校验签名后按cmd分发js命令
     *
     * @param json
     */
    public void dispatchCommand(String json) {
        // Silently drops the command if the input is empty, there is no WebView, or the page URL
        // is empty, because sign verification needs the URL's host.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        WebView webView = host.getWebView();
        if (webView == null) {
            return;
        }
        String url = webView.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        int cmd;
        String callback;
        JSONObject jsonObject;
        String sign;
        try {
            // cmd and sign are required, because getInt and getString throw and the method
            // returns. callback is optional and becomes an empty string. jsonStr may be a nested
            // object or a string holding JSON. If that string cannot be parsed it becomes an empty
            // object, so handlers never receive a null jsonObject.
            JSONObject params = new JSONObject(json);
            cmd = params.getInt("cmd");
            callback = params.optString("callback");
            jsonObject = params.optJSONObject("jsonStr");
            if (jsonObject == null) {
                try {
                    jsonObject = new JSONObject(params.optString("jsonStr"));
                } catch (JSONException e) {
                    jsonObject = new JSONObject();
                }
            }
            sign = params.getString("sign");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // A well-formed command is still dropped unless its sign verifies against the host of the
        // page currently loaded.
        if(!verifyUrlSign(url, sign)){
            Logger.debug("BROWSER","验证url地址不正确");
            return;
        }

        // Unknown cmd values and 451 do nothing. 600 and 620 make the same page-jump call with
        // verification already passed.
        switch (cmd) {
            case 102:
                handelRefreshToken();
                break;
            case 410:
                // 获取登录状态
                respondLoginStatus(callback);
                break;
            case 400:
                // 拉取登录, 并返回登录信息
                requestLogin(callback);
                break;
            case 411:
                // 获取用户信息
                respondUserInfo(callback);
                break;
            case 412:
                // 打开页面
                openPageWithUrl(jsonObject);
                break;
            case 413:
                showUserProfile(jsonObject);
                break;
            case 414:
                openUserCenter();
                break;
            case 415:
                setFollowCallback(jsonObject,callback);
                break;
            case 620:
                ActivityHelper.dispatchPageJump(host.getActivity(), true, jsonObject);
                break;
            case 621:
                openRoom(jsonObject);
                break;
            case 800:
                setPendingAuthCallback(callback);
                break;
            case 601:
                showDialog(jsonObject, callback);
                break;
            case 602:
                showTitle(jsonObject);
                break;
            case 610:
                setPendingPayload(jsonObject,callback);
                break;
            case 611:
                queueCallback(jsonObject,callback);
                break;
            case 612:
                sendStorageRequest(callback, jsonObject);
                break;
            case 451:
                break;
            case 452:
                openUrl(jsonObject);
                break;
            case 460:
                notifyPageEvent(callback);
                break;
            case 450:
                openRankPage(jsonObject);
                break;
            case 2400:
                openWindow();
                break;
            case 2401:
                closeWindow();
                break;
            case 2402:
                openLink(jsonObject);
                break;
            case 2403:
                storeOpenSession(jsonObject,callback);
                break;
            case 600:
                ActivityHelper.dispatchPageJump(host.getActivity(), true, jsonObject);
                break;
            case 3000:
                openSocket(jsonObject);
                break;
            case 3001:
                sendSocketMessage(jsonObject);
                break;
            case 3002:
                closeSocket(jsonObject);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the callback under 612 and forwards the payload as what=14. The answer arrives later
     * through sendResultCode.
     */
    private void sendStorageRequest(String callback, JSONObject jsonObject) {
        currentCmd = 612;
        callbacks.put(currentCmd, callback);
        Message msg = Message.obtain();
        msg.what = 14;
        msg.obj = jsonObject;
        host.sendMessage(msg);
    }



    /**
     * Same pattern as sendStorageRequest for cmd 460, but posts what=13 with no payload.
     */
    private void notifyPageEvent(String callback) {
        currentCmd = 460;
        callbacks.put(currentCmd, callback);
        Message msg = Message.obtain();
        msg.what = 13;
        host.sendMessage(msg);
    }

    /**
     * Reads rankUrl from the nested "params" object. Nothing is sent if "params" is missing, and a
     * missing rankUrl is sent as an empty string.
     */
    private void openRankPage(JSONObject jsonObject) {
        JSONObject object=jsonObject.optJSONObject("params");
        if(object!=null){
            String rankUrl=object.optString("rankUrl");
            Message msg = Message.obtain();
            msg.what = 10;
            msg.obj = rankUrl;
            host.sendMessage(msg);
        }
    }

    /**
     * Reads the url from the nested "params" object, unlike openLink and openPageWithUrl, which
     * read it at the top level.
     */
    private void openUrl(JSONObject jsonObject) {
        JSONObject object=jsonObject.optJSONObject("params");
        if(object!=null){
            String url=object.optString("url");
            Message msg = Message.obtain();
            msg.what = 12;
            msg.obj = url;
            host.sendMessage(msg);
        }
    }

    /**
     * Pending command 610 posts the payload as what=7 and is answered by sendResultCode.
     */
    public void setPendingPayload(JSONObject jsonObject,String callback) {
        currentCmd = 610;
        callbacks.put(currentCmd,callback);
        Message msg = Message.obtain();
        msg.what = 7;
        msg.obj = jsonObject;
        host.sendMessage(msg);
    }

    /**
     * Pending command 611 posts the payload as what=8 and is answered by sendResultCode.
     */
    public void queueCallback(JSONObject jsonObject,String callback) {
        currentCmd = 611;
        callbacks.put(currentCmd,callback);
        Message msg = Message.obtain();
        msg.what = 8;
        msg.obj = jsonObject;
        host.sendMessage(msg);
    }

    /**
     * "title" is required. If it is missing, the exception is logged and no message is posted.
     */
    public void showTitle(JSONObject jsonObject) {
        try {
            String title = jsonObject.getString("title");
            Message msg = Message.obtain();
            msg.what = 6;
            msg.obj = title;
            host.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Type 1 shows only a toast and never answers the callback. Type 5 adds a cancel button. Any
     * other type passes a null second button title. A missing "msg" throws, is caught, and shows
     * nothing.
     */
    public void showDialog(JSONObject jsonObject, final String callback) {
        try {
            final int type = jsonObject.getInt("type");
            String btnTitle = null;
            if (type == 5) {
                btnTitle = "取消";
            }
            if(type == 1){
                String msg = jsonObject.getString("msg");
                ToastUtils.showToast(host.getActivity(),msg);
                return;
            }
            DialogUtils.showPlainDialog(host.getActivity(), jsonObject.getString("msg"), "确定", btnTitle, new DialogUtils.ButtonListener() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    // Answers {"confirmButton":1} under cmd 601 and then cancels the dialog. The
                    // negative path answers 0 and does not cancel the dialog itself.
                    if (!TextUtils.isEmpty(callback)) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("confirmButton", 1);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        String script = buildCallbackScript(callback, 601, jsonObject.toString());
                        Message msg = Message.obtain();
                        msg.what = 4;
                        msg.obj = script;
                        host.sendMessage(msg);
                    }
                    dialog.cancel();
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                    if (!TextUtils.isEmpty(callback)) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("confirmButton", 0);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        String script = buildCallbackScript(callback, 601, jsonObject.toString());
                        Message msg = Message.obtain();
                        msg.what = 4;
                        msg.obj = script;
                        host.sendMessage(msg);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears any earlier stored 400 callback first. If the user is logged in, it answers at once.
     * Otherwise it stores the callback and shows the login dialog only if no dialog is already
     * showing. The positive button starts login with request code 100, and retryPendingLogin
     * answers after login succeeds.
     */
    public void requestLogin(String callback) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        callbacks.put(400,null);
        if (UserInfoManager.isLogin()) {
            sendLoginInfo(callback);
        } else {
            currentCmd = 400;
            callbacks.put(currentCmd,callback);
            Activity activity = host.getActivity();
            if(activity != null && !dialogShowing) {
                dialogShowing = true;
                DialogUtils.showLoginDialog(activity, new DialogUtils.ButtonListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        dialog.dismiss();
                        ActivityHelper.startLoginFromActivity(host.getActivity(), 100);
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogShowing = false;
                    }
                });
            }
        }
    }



    /**
     * Answers cmd 410 with {"status":1} when logged in and {"status":0} otherwise.
     */
    public void respondLoginStatus(String callback) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", UserInfoManager.isLogin() ? 1 : 0);
            String script = buildCallbackScript(callback, 410, jsonObject.toString());
            Message msg = Message.obtain();
            msg.what = 4;
            msg.obj = script;
            host.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When logged out, the callback is still invoked, with an empty jsonStr.
     */
    public void respondUserInfo(String callback) {
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        String jsonStr = "";
        if (UserInfoManager.isLogin()) {
            jsonStr = buildUserInfoJson();
        }
        try {
            String script = buildCallbackScript(callback, 411, jsonStr);
            Message msg = Message.obtain();
            msg.what = 4;
            msg.obj = script;
            host.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts what=202 with no payload.
     */
    private void closeWindow() {
        Message msg = Message.obtain();
        msg.what = 202;
        host.sendMessage(msg);
    }

    /**
     * Posts what=201 with no payload.
     */
    private void openWindow() {
        Message msg = Message.obtain();
        msg.what = 201;
        host.sendMessage(msg);
    }

    /**
     * @param jsonObject
     */
    private void openLink(JSONObject jsonObject) {
        if(jsonObject == null){
            return;
        }
        try {
            String url = jsonObject.getString("url");
            Message msg = Message.obtain();
            msg.what = 203;
            msg.obj = url;
            host.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pending command 2403 posts the payload as what=204 and is answered through
     * sendCallbackResult.
     */
    private void storeOpenSession(JSONObject jsonObject, String callback) {
        currentCmd = 2403;
        callbacks.put(currentCmd,callback);
        Message msg = Message.obtain();
        msg.what = 204;
        msg.obj = jsonObject;
        host.sendMessage(msg);
    }

    /**
     * Answers whatever currentCmd holds, using its stored callback. It clears neither the callback
     * nor currentCmd, so repeated calls answer the same callback again. Example: after cmd 2403
     * with callback "cb", passing "{}" posts cb({"jsonStr":"{}","cmd":2403,"sign":…}).
     */
    public void sendCallbackResult(String jsonStr) {
        String callback = callbacks.get(currentCmd);
        if (!TextUtils.isEmpty(callback)) {
            String script = buildCallbackScript(callback, currentCmd, jsonStr);
            Message msg = Message.obtain();
            msg.what = 4;
            msg.obj = script;
            host.sendMessage(msg);
        }
    }

    public class JavaWebExternal implements Serializable {

        public JavaWebExternal() {

        }

        /**
         * WebView invokes this on its own background thread rather than the UI thread. Posting to
         * the host moves the work off that thread instead of dispatching here.
         */
        @JavascriptInterface
        public void callFanxing(String json) {
            Message msg = Message.obtain();
            msg.what = 5;
            msg.obj = json;
            host.sendMessage(msg);
        }
    }


    /**
     * Serializes LoginUserInfo with Gson, then adds appID, partnerId (the login type) and the
     * token. It returns an empty string when there is no current user. If the re-parse fails, it
     * returns Gson's output without the extra fields. For example, a null LoginUserInfo gives
     * "null", which JSONObject rejects, so "null" is returned.
     */
    private String buildUserInfoJson() {
        String jsonStr = "";

        CurrentUserHolder currentUserHolder = UserInfoManager.getCurrentUser();
        if (currentUserHolder == null) {
            return jsonStr;
        }
        LoginUserInfo loginUserInfo = currentUserHolder.getLoginUserInfo();

        Gson gson = new Gson();
        jsonStr = gson.toJson(loginUserInfo);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            jsonObject.put("appID", 2881);
            jsonObject.put("partnerId", UserInfoManager.getLoginType());
            jsonObject.put("token", UserInfoManager.getToken());
            jsonStr = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * Answers cmd 400 with the user info, even when that info is empty.
     */
    private void sendLoginInfo(String callback) {
        try {
            String script = buildCallbackScript(callback, 400, buildUserInfoJson());
            Message msg = Message.obtain();
            msg.what = 4;
            msg.obj = script;
            host.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while 800 is the pending command. It wraps the value as {"result":n}, and unlike
     * sendResultCode it leaves the callback and currentCmd in place.
     */
    public void sendResult800(int result) {
        if (currentCmd != 800) {
            return;
        }
        String callback = callbacks.get(currentCmd);
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", result);
        } catch (JSONException e) {
        }

        sendCallbackResult(jsonObject.toString());
    }

    /**
     * Only commands 610, 611, 460 and 612 are answered here. After posting, it clears the callback
     * and resets currentCmd to 0, so a second call is ignored until a new command arrives.
     */
    public void sendResultCode(int code) {
        if (currentCmd != 611 && currentCmd != 610 && currentCmd != 460 && currentCmd != 612) {
            return;
        }
        String callback = callbacks.get(currentCmd);
        if (TextUtils.isEmpty(callback)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", code);
        } catch (JSONException e1) {
        }
        String script = buildCallbackScript(callback, currentCmd, jsonObject.toString());
        Message msg = Message.obtain();
        msg.what = 4;
        msg.obj = script;
        host.sendMessage(msg);

        callbacks.put(currentCmd, null);
        currentCmd = 0;
    }

    /**
     * jsonStr is stored as a string value, not a nested object, and the signature covers exactly
     * that string. Example: callback "cb", command 410 and {"status":1} give
     * cb({"jsonStr":"{\"status\":1}","cmd":410,"sign":…}).
     */
    private static String buildCallbackScript(String callback, int command, String jsonStr) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("jsonStr", jsonStr);
            jsonObject.put("cmd", command);
            jsonObject.put("sign", signPayload(jsonStr));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return callback + "(" + jsonObject.toString() + ")";
    }

    /**
     * Acts only while 400 is pending and the user is now logged in. It clears the stored callback
     * after sending but leaves currentCmd at 400, so later calls find a null callback and do
     * nothing.
     */
    public void retryPendingLogin() {
        if (currentCmd != 400) {
            return;
        }
        String callback = callbacks.get(400);
        if (UserInfoManager.isLogin() && !TextUtils.isEmpty(callback)) {
            sendLoginInfo(callback);
            callbacks.put(400, null);
        }
    }

    /**
     * The signed text is the URL's host name followed by a fixed suffix, checked with the embedded
     * public key through CryptoUtils.verify. Any parse or crypto exception makes the result false.
     */
    public static boolean verifyUrlSign(String url, String encryedSign){
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            String rawStr = host + "FANXING2015!";
            String publicKeyString = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDoGHn0i2Y1nE4TGzWxNXR0NtIsZdOvNTUavRmBTJEbmx8rmyodU92CGOQOUipugMjDwVO+qOlKCb0bEnbFoXJOI9CMPBp4cojsenSy5ufxO7gGXhAdlBxZ3++djNExOEDRre96Iquwt/8KkEoQSDkCg6URc6x4fTtSnS+IUZ8aLwIDAQAB";
            return CryptoUtils.verify(rawStr, encryedSign, publicKeyString);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Appends a different fixed suffix to the data and encrypts it with the embedded private key
     * through CryptoUtils.
     */
    public static String signPayload(String data){
        String privateKeyString = "YOUR_RSA_PRIVATE_KEY";
        return CryptoUtils.encryptByPrivateKey(data+"2015FANXING!", privateKeyString);
    }

    /**
     * Static entry used without a WebView, handling only cmd 600. Verification is attempted only
     * when both the url and the sign are present. The room is entered directly only for a verified
     * deep link while the app is not running. Every other case goes through dispatchPageJump with
     * the verification result. An empty or non-object jsonStr ends the call.
     */
    public static void handleLiveCommand(Context context,boolean isDeeplink,String url, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int cmd = jsonObject.getInt("cmd");
            switch (cmd) {
                case 600:
                    String sign = jsonObject.optString("sign");
                    String jsonStr = jsonObject.optString("jsonStr");
                    if (TextUtils.isEmpty(jsonStr)) {
                        return;
                    }
                    JSONObject jsonObject1 = new JSONObject(jsonStr);
                    boolean isVerified = false;
                    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(sign)) {
                        isVerified = verifyUrlSign(url, sign);
                    }
                    if(isDeeplink && isVerified && !AppContext.isAppRunning(context)){
                        LiveRoomHelper.enterRoom(context, jsonStr);
                    } else {
                        ActivityHelper.dispatchPageJump(context, isVerified, jsonObject1);
                    }
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One client per socketId. The callback names come from the open request, and an empty name
     * means that event is not reported. Every event is answered under cmd 3000.
     */
    private class WebSocketBridge extends WebSocketClient {

        private int socketId;
        private String openCallback;
        private String messageCallback;
        private String closeCallback;
        private String errorCallback;
        WebSocketBridge(URI serverUri, JSONObject arg) {
            super(serverUri, new Draft_17());
            try {
                socketId = arg.getInt("socketId");
                openCallback = arg.optString("socketOpen");
                messageCallback = arg.optString("socketMessage");
                closeCallback = arg.optString("socketClose");
                errorCallback = arg.optString("socketError");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onOpen(ServerHandshake handshakedata) {
            if(TextUtils.isEmpty(openCallback)){
                return;
            }
            JSONObject retData = new JSONObject();
            try {
                retData.put("socketId",socketId);
                retData.put("onOpen","CONNECTED");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String script = buildCallbackScript(openCallback, 3000, retData.toString());
            Message msg = Message.obtain();
            msg.what = 4;
            msg.obj = script;
            host.sendMessage(msg);
        }

        @Override
        public void onMessage(String message) {
            if(TextUtils.isEmpty(messageCallback)){
                return;
            }
            JSONObject retData = new JSONObject();
            try {
                retData.put("socketId",socketId);
                retData.put("onMessage",message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String script = buildCallbackScript(messageCallback, 3000, retData.toString());
            Message msg = Message.obtain();
            msg.what = 4;
            msg.obj = script;
            host.sendMessage(msg);
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            if(TextUtils.isEmpty(closeCallback)){
                return;
            }
            JSONObject retData = new JSONObject();
            try {
                retData.put("socketId",socketId);
                retData.put("onClose","DISCONNECTED");
                retData.put("code", code);
                retData.put("reason", reason);
                retData.put("remote", remote);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String script = buildCallbackScript(closeCallback, 3000, retData.toString());
            Message msg = Message.obtain();
            msg.what = 4;
            msg.obj = script;
            host.sendMessage(msg);
            synchronized (sockets) {
                sockets.remove(socketId);
            }
        }

        @Override
        public void onError(Exception ex) {
            if(TextUtils.isEmpty(errorCallback)){
                return;
            }

            JSONObject retData = new JSONObject();
            try {
                retData.put("socketId",socketId);
                retData.put("onError",ex.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String script = buildCallbackScript(errorCallback, 3000, retData.toString());
            Message msg = Message.obtain();
            msg.what = 4;
            msg.obj = script;
            host.sendMessage(msg);
        }
    }

    /**
     * Takes a snapshot and clears the map under the lock, then closes each client outside it on
     * the IO executor. This way the lock is not held while close runs, and onClose, which also
     * locks sockets, can proceed.
     */
    public void closeAllSockets() {
        ThreadExecutor.IO.execute(new Runnable() {
            @Override
            public void run() {
                List<WebSocketBridge> list;
                synchronized (sockets) {
                    list = new ArrayList<>(sockets.values());
                    sockets.clear();
                }
                for( WebSocketBridge bridge:list){
                    bridge.close();
                }
            }
        });

    }

    /**
     * Both socketId and wsuri are required, and a bad URI also ends the call. An id of -1 counts
     * as missing. An id already present is ignored, and the existing client is kept. connect()
     * opens the connection asynchronously, so the entry is stored before the socket is open.
     */
    public void openSocket(JSONObject jsonObject) {
        int socketId = -1;
        URI uri = null;
        try {
            socketId = jsonObject.getInt("socketId");
            String wsuri = jsonObject.getString("wsuri");
            uri = new URI(wsuri);
        } catch (JSONException |URISyntaxException e) {
            e.printStackTrace();
        }
        if(socketId == -1){
            return;
        }
        if(uri == null){
            return;
        }

        synchronized (sockets) {
            if (sockets.get(socketId) != null) {
                return;
            }
            WebSocketBridge webSocket = new WebSocketBridge(uri, jsonObject);

            webSocket.connect();
            sockets.put(socketId,webSocket);
        }
    }

    /**
     * If "msg" is missing, an empty string is sent. Sending before the connection opens throws,
     * and the exception is caught and logged.
     */
    public void sendSocketMessage(JSONObject jsonObject) {
        int socketId = -1;
        String msg = "";
        try {
            socketId = jsonObject.getInt("socketId");
            msg = jsonObject.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(socketId == -1){
            return;
        }

        WebSocketBridge webSocket;
        synchronized (sockets) {
            if ( sockets.get(socketId) == null) {
                return;
            }
            webSocket =  sockets.get(socketId);
        }
        if (webSocket != null) {
            try {
                webSocket.send(msg);
            } catch (Exception localException) {
                Logger.error("BROWSER","NotYetConnectedException");
            }
        }
    }

    /**
     * Only asks the client to close. The entry is removed later by onClose.
     */
    public void closeSocket(JSONObject jsonObject) {
        int socketId = -1;
        try {
            socketId = jsonObject.getInt("socketId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(socketId == -1){
            return;
        }

        WebSocketBridge webSocket;
        synchronized (sockets) {
            webSocket = sockets.get(socketId);
        }
        if ( webSocket != null) {
            webSocket.close();

        }
    }

    /**
     * Sends the top-level "url" as what=205, or an empty string if it is absent.
     */
    private void openPageWithUrl(JSONObject jsonObject) {
        Message msg=Message.obtain();
        msg.what=205;
        msg.obj=jsonObject.optString("url");
        if(host!=null){
            host.sendMessage(msg);
        }
    }

    /**
     * Both ids travel as int message arguments. A missing field becomes 0.
     */
    private void showUserProfile(JSONObject jsonObject) {
        Message msg=Message.obtain();
        msg.what=206;
        msg.arg1=jsonObject.optInt("kugouId");
        msg.arg2=jsonObject.optInt("userId");
        if(host!=null){
            host.sendMessage(msg);
        }
    }

    /**
     * Posts what=207 with no payload.
     */
    private void openUserCenter() {
        Message msg=Message.obtain();
        msg.what=207;
        if(host!=null){
            host.sendMessage(msg);
        }
    }

    /**
     * Pending command 415 carries isFollow and userId as arg1 and arg2. sendResultCode ignores
     * 415, so the answer has to come through sendCallbackResult.
     */
    private void setFollowCallback(JSONObject jsonObject, String callback) {
        currentCmd = 415;
        callbacks.put(currentCmd,callback);
        Message msg=Message.obtain();
        msg.what=208;
        msg.arg1=jsonObject.optInt("isFollow");
        msg.arg2=jsonObject.optInt("userId");
        if(host!=null){
            host.sendMessage(msg);
        }
    }

    /**
     * Posts the whole jsonStr object as what=209.
     */
    private void openRoom(JSONObject jsonObject){
        Message msg=Message.obtain();
        msg.what=209;
        msg.obj=jsonObject;
        if(host!=null){
            host.sendMessage(msg);
        }
    }

    /**
     * Pending command 800 posts what=210 with no payload and is answered by sendResult800.
     */
    private void setPendingAuthCallback(String callback) {
        currentCmd = 800;
        callbacks.put(currentCmd,callback);

        Message msg=Message.obtain();
        msg.what=210;
        if(host!=null){
            host.sendMessage(msg);
        }
    }

    /**
     * Allows at most one login start per 10 000 ms. For example, calls at 0, 4 000 and 10 000 ms
     * start login at 0 and 10 000 only.
     */
    public void handelRefreshToken(){
        long now = System.currentTimeMillis();
        // 10秒内只触发一次
        if(now - lastRefreshTime < 10000){
            return;
        }
        lastRefreshTime = now;
        ActivityHelper.startLogin(host.getActivity());
    }

}
