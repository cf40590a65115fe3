/*
 * Process-wide singleton holding the pending Weibo share and an optional result callback. initSdk
 * installs the Weibo SDK. shareWeibo checks that the Weibo app is installed, stores the content in
 * a fresh ShareDataEntity and starts KGSinaWBShareActivity, which calls back into shareToWeibo to
 * build and send the message. The activity clears the stored data when destroyed, so shareToWeibo
 * has to run while that activity is alive.
 */
package com.zaltatro.sina_module;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.framework.component.utils.ToastUtils;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareHandler;

public class SinaShareManager {

    /**
     * Replaced on each shareWeibo call; it is null before the first share and after
     * clearShareData, and then shareToWeibo sends nothing.
     */
    private ShareDataEntity shareData;
    private ShareCallback callback;

    private SinaShareManager() {
    }

    public void clearShareData() {
        if (shareData != null) {
            shareData.clear();
            shareData = null;
        }
    }

    public static SinaShareManager getInstance() {
        return InstanceHolder.instance;
    }

    public ShareCallback getCallback() {
        return callback;
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    /**
     * Synchronized, so concurrent calls install the SDK one at a time.
     */
    public synchronized void initSdk(Context context) {

        WbSdk.install(context, new AuthInfo(context, "YOUR_SINA_APP_KEY", "https://api.weibo.com/oauth2/default.html", ""));
    }

    public void shareWeibo(final Context context, String webUrl, String title, String description, Bitmap bitmap) {


        if (!WbSdk.isWbInstall(context)) {

            // The toast is posted to the main looper so shareWeibo can be called from any thread;
            // when Weibo is missing, no data is stored and no activity starts.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override

                public void run() {

                    ToastUtils.show(context, "当前手机未安装新浪微博");
                }
            });

            return;
        }

        shareData = new ShareDataEntity();
        Bitmap toShareBitmap = (bitmap == null ? null : bitmap);

        shareData.setBitmap(toShareBitmap);
        shareData.setDescription(description);
        shareData.setTitle(title);
        shareData.setWebUrl(webUrl);

        Intent intent = new Intent(context, KGSinaWBShareActivity.class);
        // Type 3 is the only value KGSinaWBShareActivity treats as a share; any other value fails
        // there.
        intent.putExtra("kg_sina_share_type", 3);
        context.startActivity(intent);
    }

    void shareToWeibo(WbShareHandler shareHandler) {

        if (shareData != null) {
            shareHandler.registerApp();

            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            // Text is attached only for a non-empty description, which also drops the title and
            // URL; for example, an empty description with a bitmap sends an image-only message.
            if (!TextUtils.isEmpty(shareData.getDescription())) {
                weiboMessage.textObject = buildTextObject();
            }

            if (shareData.getBitmap() != null) {
                weiboMessage.imageObject = buildImageObject();
            }

            shareHandler.shareMessage(weiboMessage, false);
        }
    }


    private ImageObject buildImageObject() {
        ImageObject imageObject = new ImageObject();
        if (shareData != null)
            imageObject.setImageObject(shareData.getBitmap());
        return imageObject;
    }


    private TextObject buildTextObject() {
        TextObject textObject = new TextObject();
        if (shareData != null) {
            textObject.text = shareData.getDescription();
            textObject.title = shareData.getTitle();
            textObject.actionUrl = shareData.getWebUrl();
        }

        return textObject;
    }

    /**
     * The holder class is initialized on the first getInstance call, and class initialization runs
     * once, so only one instance is ever created.
     */
    private static class InstanceHolder {
        static final SinaShareManager instance = new SinaShareManager();
    }
}
