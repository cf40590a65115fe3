/*
 * Loads a user avatar into a Fresco view. An empty URL, or one containing either of two fixed path
 * fragments, shows a local fallback drawable. Any other URL is sized with ImageUrlBuilder, passed
 * through ImageUrlUtils.formatUrl and loaded through ImageLoader with a placeholder. setAvatar
 * supplies default drawables and a "200x200" size to setAvatarWithSize. setAvatarWithCrop makes
 * the same choice but uses ImageLoader's bordered circular variants for both the fallback and the
 * remote image.
 */
package com.zaltatro.fanxing.shortvideo.utils;

import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.fanxing.core.common.image.ImageUrlBuilder;
import com.zaltatro.shortvideo.common.utils.ImageUrlUtils;
import com.zaltatro.shortvideoapp.R;

/**
 * 用户头像加载
 */
public class AvatarLoader {

    public static void setAvatar(SimpleDraweeView view, String url) {
        setAvatarWithSize(view, url, R.drawable.dk_pub_label_icon_head2_160x160,
                R.drawable.dk_pub_label_icon_head3_160x160,
                "200x200");
    }

    public static void setAvatarWithSize(SimpleDraweeView view, String url, int failId, int errorId,
                                         String size) {
        if (TextUtils.isEmpty(url)) {
            ImageLoader.setResourceImage(view, failId);
        } else {
            // Either fragment matches anywhere in the URL, and a match is handled the same way as
            // an empty URL.
            if(url.contains("/fxusercmdavata/system.gif")
                    || url.contains("fxuserlogo/T1g6EmBCET1RCvBVdK.jpg")) {
                ImageLoader.setResourceImage(view, failId);
            } else {

                String avatarUrl = ImageUrlBuilder.build(url, size);
                // errorId is used as the placeholder shown while loading, and the image is cropped
                // to a circle.
                ImageLoader.setImageUrl(view, ImageUrlUtils.formatUrl(avatarUrl), errorId, true);
            }
        }
    }

    /**
     * 加载圆形头像
     */
    public static void setAvatarWithCrop(SimpleDraweeView view, String url, int failId, int errorId,
                                         int width, int height, String size) {
        if (TextUtils.isEmpty(url)) {
            ImageLoader.setResourceImageRounded(view, failId, errorId, true, width, height);
        } else {
            // width and height reach setUriImageRounded as its border arguments on both the
            // fallback and the remote path.
            if(url.contains("/fxusercmdavata/system.gif")
                    || url.contains("fxuserlogo/T1g6EmBCET1RCvBVdK.jpg")) {
                ImageLoader.setResourceImageRounded(view, failId, errorId, true, width, height);
            } else {
                String avatarUrl = ImageUrlBuilder.build(url, size);
                ImageLoader.setImageUrlWithSize(view, ImageUrlUtils.formatUrl(avatarUrl), errorId, true, width, height);
            }
        }
    }
}
