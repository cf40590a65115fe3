/*
 * Share panel entry for one third-party platform, chosen by the type given to the constructor: 1
 * and 2 go to QQ and QQ zone, 3 and 4 to WeChat friends and moments, and any other value to Weibo.
 * onItemClick picks shareToQq, shareToWeChat or shareToWeibo by that type. Each of these builds
 * its platform's own message from the same ShareInfoBuilder keys. An image share (share type 2
 * with a local image path) sends the file instead of a web page to QQ and WeChat. Only the QQ
 * paths report back here; their callbacks show a toast and post a ShareEvent carrying this type.
 */
package com.zaltatro.fanxing.share.item;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.fanxing.core.common.share.ShareInfoBuilder;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.share.QqShare;
import com.zaltatro.fanxing.share.WeChatShare;
import com.zaltatro.fanxing.share.WeiboShare;
import com.zaltatro.fanxing.share.menu.item.BaseShareItem;
import com.zaltatro.shortvideoapp.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Shares to a third-party app: 1 QQ, 2 QQ zone, 3 WeChat friends, 4 WeChat moments, 5 Weibo.
 * The data comes as ShareInfoBuilder builds it and goes to QqShare, WeChatShare or WeiboShare;
 * the result is posted as a ShareEvent.
 */
public class PlatformShareItem extends BaseShareItem {

    /**
     * Platform code. It is also returned as the item type and put into every ShareEvent this item
     * posts.
     */
    private final int type;

    public PlatformShareItem(Activity activity, int type) {
        super(activity);
        this.type = type;
    }

    @Override
    public int getIconResId() {
        switch (type) {
            case 1:
                return R.drawable.share_icon_qq;
            case 2:
                return R.drawable.share_icon_qzone;
            case 3:
                return R.drawable.share_icon_wechat;
            case 4:
                return R.drawable.share_icon_pyq;
            // Any type outside 1 to 4 lands here, in line with onItemClick, which sends such types
            // to Weibo.
            default:
                return R.drawable.share_icon_weibo;
        }
    }

    @Override
    public String getTitle() {
        switch (type) {
            case 1:
                return "QQ";
            case 2:
                return "QQ空间";
            case 3:
                return "微信好友";
            case 4:
                return "朋友圈";
            default:
                return "微博";
        }
    }

    @Override
    public int getItemType() {
        return type;
    }

    @Override
    public void onItemClick(Bundle args) {
        // An empty Bundle lets the share methods read keys without null checks. Missing keys then
        // read as null, and the share type reads as 0, so the share goes out as a web page.
        if (args == null) {
            args = new Bundle();
        }
        if (type == 1 || type == 2) {
            shareToQq(args);
        } else if (type == 3 || type == 4) {
            shareToWeChat(args);
        } else {
            shareToWeibo(args);
        }
    }

    /** Share type 2 sends the local image itself instead of a web page. */
    private boolean isImageShare(Bundle args) {
        // Both conditions are needed: share type 2 with an empty image path still falls to the web
        // page branch.
        return args.getInt(ShareInfoBuilder.KEY_TYPE) == 2
                && !TextUtils.isEmpty(args.getString(ShareInfoBuilder.KEY_IMAGE_PATH));
    }

    private void shareToWeChat(Bundle args) {
        WXMediaMessage message = new WXMediaMessage();
        message.title = args.getString(ShareInfoBuilder.KEY_TITLE);
        message.description = args.getString(ShareInfoBuilder.KEY_CONTENT);
        if (isImageShare(args)) {
            WXImageObject image = new WXImageObject();
            image.imagePath = args.getString(ShareInfoBuilder.KEY_IMAGE_PATH);
            message.mediaObject = image;
        } else {
            // Web page shares carry the link. The title and description set above apply to both
            // kinds.
            message.mediaObject = new WXWebpageObject(args.getString(ShareInfoBuilder.KEY_URL));
        }
        // Type 3 (friends) gets a session share; any other type that reaches here, which is 4,
        // gets the timeline.
        WeChatShare share = new WeChatShare(activity, false);
        if (type == 3) {
            share.shareToSession(message);
        } else {
            share.shareToTimeline(message);
        }
    }

    private void shareToWeibo(Bundle args) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        TextObject text = new TextObject();
        text.title = args.getString(ShareInfoBuilder.KEY_TITLE);
        text.text = args.getString(ShareInfoBuilder.KEY_CONTENT);
        text.actionUrl = args.getString(ShareInfoBuilder.KEY_URL);
        message.textObject = text;
        // The thumbnail is attached only when present and not recycled; otherwise Weibo gets the
        // text and link alone.
        Bitmap bitmap = args.getParcelable(ShareInfoBuilder.KEY_THUMB_BITMAP);
        if (bitmap != null && !bitmap.isRecycled()) {
            ImageObject image = new ImageObject();
            image.setImageObject(bitmap);
            message.imageObject = image;
        }
        new WeiboShare(activity).share(message);
    }

    /** Tencent's share parameters, filled from the share data. */
    private void shareToQq(Bundle args) {
        Bundle params = new Bundle();
        String imageUrl = args.getString(ShareInfoBuilder.KEY_IMAGE_URL);
        if (isImageShare(args)) {
            // Image shares pass only the local path, leaving out title, summary and links.
            params.putInt("req_type", 5);
            params.putString("imageLocalUrl", args.getString(ShareInfoBuilder.KEY_IMAGE_PATH));
        } else {
            String audioUrl = args.getString(ShareInfoBuilder.KEY_LOW_BAND_URL);
            // With a low-band URL the request type is 2, otherwise 1. The audio_url key is put
            // even when its value is null.
            params.putInt("req_type", TextUtils.isEmpty(audioUrl) ? 1 : 2);
            params.putString("audio_url", audioUrl);
            params.putString("title", args.getString(ShareInfoBuilder.KEY_TITLE));
            params.putString("summary", args.getString(ShareInfoBuilder.KEY_CONTENT));
            params.putString("targetUrl", args.getString(ShareInfoBuilder.KEY_URL));
            // QQ zone takes the picture as a list. An empty image URL gives an empty list rather
            // than a list holding null.
            if (type == 2) {
                ArrayList<String> imageUrls = new ArrayList<>();
                if (!TextUtils.isEmpty(imageUrl)) {
                    imageUrls.add(imageUrl);
                }
                params.putStringArrayList("imageUrl", imageUrls);
            } else {
                params.putString("imageUrl", imageUrl);
            }
        }
        QqShare share = new QqShare(activity);
        // Type 1 goes to the QQ chat share and type 2 to QQ zone. Both callbacks map complete,
        // error and cancel to statuses 0, 1 and 2.
        if (type == 1) {
            share.shareToQQ(params, new QqShare.QqCallback() {
                @Override
                public void onComplete() {
                    onShareResult(0, R.string.fx_share_success);
                }

                @Override
                public void onError(String errMsg) {
                    onShareResult(1, R.string.fx_share_fail);
                }

                @Override
                public void onCancel() {
                    onShareResult(2, R.string.fx_share_cancel);
                }
            });
        } else {
            share.shareToQzone(params, new QqShare.QzoneCallback() {
                @Override
                public void onComplete() {
                    onShareResult(0, R.string.fx_share_success);
                }

                @Override
                public void onError(String errMsg) {
                    onShareResult(1, R.string.fx_share_fail);
                }

                @Override
                public void onCancel() {
                    onShareResult(2, R.string.fx_share_cancel);
                }
            });
        }
    }

    /** Status as in ShareEvent: 0 success, 1 failure, 2 cancelled. */
    private void onShareResult(int status, int messageRes) {
        // Runs from the QQ callbacks; the toast uses the activity kept by the base class.
        ToastUtils.showToast(activity, messageRes);
        EventBus.getDefault().post(new ShareEvent(status, type, null));
    }
}
