package com.zaltatro.moe.wx_module;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The app's entry to the WeChat open SDK: authorization (login) under the app's own app id or
 * the platform's second one, and shares to a chat or the timeline. WeChat answers in
 * WXEntryActivity, which hands the answers to the callbacks set here.
 */
public class KGWXApi {

    /** The app's own WeChat app id. */
    public static final String DEFAULT_APP_ID = "YOUR_WECHAT_APP_ID";
    /** The platform's WeChat app id, used when the login must go through the platform account. */
    public static final String SECOND_APP_ID = "YOUR_WX_APP_ID";

    private static volatile KGWXApi sInstance;

    private IWXAPI api;
    private String appId = DEFAULT_APP_ID;
    private WXAuthCallback authCallback;
    private WXShareCallback shareCallback;

    /**
     * What the entry activity hands each authorization result or error to.
     */
    public interface Listener {
        void onResult(WXAuthResult result);

        void onError(int errCode);
    }

    public static KGWXApi getInstance() {
        if (sInstance == null) {
            synchronized (KGWXApi.class) {
                if (sInstance == null) {
                    sInstance = new KGWXApi();
                }
            }
        }
        return sInstance;
    }

    /**
     * Registers the current app id with WeChat.
     */
    public void register(Context context) {
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        api.registerApp(appId);
    }

    public IWXAPI getApi(Context context) {
        if (api == null) {
            register(context);
        }
        return api;
    }

    public void useDefaultAppId(Context context) {
        switchAppId(context, DEFAULT_APP_ID);
    }

    public void useSecondAppId(Context context) {
        switchAppId(context, SECOND_APP_ID);
    }

    private void switchAppId(Context context, String id) {
        if (api == null || !appId.equals(id)) {
            appId = id;
            register(context);
        }
    }

    /**
     * Prepares a login with the app's own account: the next authorization uses the app's app id.
     */
    public void login(Context context) {
        useDefaultAppId(context);
    }

    /**
     * Leaves the app's own login: the next authorization goes out under the platform's app id.
     */
    public void cancelLogin(Context context) {
        useSecondAppId(context);
    }

    public void setAuthCallback(WXAuthCallback callback) {
        this.authCallback = callback;
    }

    public void setShareCallback(WXShareCallback callback) {
        this.shareCallback = callback;
    }

    public WXShareCallback getShareCallback() {
        return shareCallback;
    }

    /**
     * Hands the entry activity's results to the current auth callback; null while none is set.
     */
    public Listener getListener() {
        final WXAuthCallback callback = authCallback;
        if (callback == null) {
            return null;
        }
        return new Listener() {
            @Override
            public void onResult(WXAuthResult result) {
                callback.onAuthSuccess(result);
            }

            @Override
            public void onError(int errCode) {
                callback.onAuthError(errCode);
            }
        };
    }

    /**
     * Asks WeChat for the user's authorization under the current app id.
     */
    public void sendAuthRequest(Context context) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "moe_wx_login";
        getApi(context).sendReq(req);
    }

    public void startAuth(Context context) {
        sendAuthRequest(context);
    }

    public void shareWebpageToSession(Context context, String url, String title, String desc, Bitmap thumb) {
        shareWebpage(context, url, title, desc, thumb, SendMessageToWX.Req.WXSceneSession);
    }

    public void shareWebpageToTimeline(Context context, String url, String title, String desc, Bitmap thumb) {
        shareWebpage(context, url, title, desc, thumb, SendMessageToWX.Req.WXSceneTimeline);
    }

    public void shareImageToSession(Context context, String imagePath) {
        shareImage(context, imagePath, SendMessageToWX.Req.WXSceneSession);
    }

    public void shareImageToTimeline(Context context, String imagePath) {
        shareImage(context, imagePath, SendMessageToWX.Req.WXSceneTimeline);
    }

    private void shareWebpage(Context context, String url, String title, String desc, Bitmap thumb, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = desc;
        if (thumb != null) {
            message.setThumbImage(thumb);
        }
        send(context, message, "webpage", scene);
    }

    private void shareImage(Context context, String imagePath, int scene) {
        WXImageObject image = new WXImageObject();
        image.setImagePath(imagePath);
        send(context, new WXMediaMessage(image), "img", scene);
    }

    private void send(Context context, WXMediaMessage message, String type, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = type + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        getApi(context).sendReq(req);
    }
}
