/*
 * Sends a WXMediaMessage to a WeChat chat or to Moments through the WeChat SDK, after checking
 * that the installed app supports the API. Each request records its scene on WXEntryActivity
 * first. Every request carries a transaction id built from the media type and the current time.
 */
package com.zaltatro.fanxing.share;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WeChatShare {

    private IWXAPI  api;
    private Context context;

    public WeChatShare(Activity activity, boolean isDebug) {
        // The application context is kept rather than the activity itself.
        this.context = activity.getApplicationContext();
        api = WXAPIFactory.createWXAPI(this.context, "YOUR_WECHAT_APP_ID", false);
        // The app is registered with WeChat once, before any request can be sent.
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    public void shareToSession(WXMediaMessage message) {
        sendMessage(SendMessageToWX.Req.WXSceneSession, message);
    }

    public void shareToTimeline(WXMediaMessage message) {
        sendMessage(SendMessageToWX.Req.WXSceneTimeline, message);
    }

    /**
     * <li> scene
     * @see SendMessageToWX.Req#WXSceneSession  聊天界面
     * @see SendMessageToWX.Req#WXSceneTimeline 朋友圈
     * @see SendMessageToWX.Req#WXSceneFavorite 收藏
     */
    private void sendMessage(int scene, WXMediaMessage message) {
        // When WeChat is missing or too old, the user sees a toast and listeners get a ShareEvent
        // with code 3 and the same message; no request is sent.
        if (!api.isWXAppSupportAPI()) {
            ToastUtils.showToast(
                context,
                context.getString(R.string.fx_share_thirdshare_wechat_error_not_installed));
            EventBus.getDefault().post(
                new ShareEvent(3, context.getString(R.string.fx_share_thirdshare_wechat_error_not_installed)));
            return;
        }

        // Stored on WXEntryActivity before sending, so it is in place before the request leaves.
        WXEntryActivity.setScene(scene);
        String transaction = buildTransaction(message);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.scene = scene;
        req.transaction = transaction;
        req.message = message;
        api.sendReq(req);
    }

    /**
     * Media types 1 to 8 map to a name that prefixes the millisecond clock, so an image at 12345
     * ms gives "img12345". A null message, null media object or other type yields digits only. Two
     * calls within the same millisecond get the same id.
     */
    private String buildTransaction(WXMediaMessage message) {
        String type = null;
        if (message != null && message.mediaObject != null) {
            //noinspection SwitchStatementWithoutDefaultBranch
            switch (message.mediaObject.type()) {
                case 1:
                    type = "text";
                    break;
                case 2:
                    type = "img";
                    break;
                case 3:
                    type = "music";
                    break;
                case 4:
                    type = "video";
                    break;
                case 5:
                    type = "webpage";
                    break;
                case 6:
                    type = "file";
                    break;
                case 7:
                    type = "appdata";
                    break;
                case 8:
                    type = "emoji";
                    break;
            }
        }
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
