package com.zaltatro.fanxing.core.common.share;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * Builds the Bundle that a share target shares: title, text, link, picture (by address or as a
 * local file), thumbnail, share type (2 shares the picture itself) and, for music or video, a
 * low-bandwidth address. Unset values are left out of the Bundle.
 */
public class ShareInfoBuilder {
    public static final String KEY_TITLE = "title";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_URL = "url";
    public static final String KEY_IMAGE_URL = "image_url";
    public static final String KEY_IMAGE_PATH = "image_path";
    public static final String KEY_THUMB_BITMAP = "thumb_bitmap";
    public static final String KEY_TYPE = "type";
    public static final String KEY_LOW_BAND_URL = "low_band_url";

    private final Bundle args = new Bundle();

    public static ShareInfoBuilder create() {
        return new ShareInfoBuilder();
    }

    public ShareInfoBuilder setTitle(String title) {
        return put(KEY_TITLE, title);
    }

    public ShareInfoBuilder setContent(String content) {
        return put(KEY_CONTENT, content);
    }

    public ShareInfoBuilder setUrl(String url) {
        return put(KEY_URL, url);
    }

    public ShareInfoBuilder setImageUrl(String imageUrl) {
        return put(KEY_IMAGE_URL, imageUrl);
    }

    public ShareInfoBuilder setImagePath(String imagePath) {
        return put(KEY_IMAGE_PATH, imagePath);
    }

    public ShareInfoBuilder setLowBandUrl(String lowBandUrl) {
        return put(KEY_LOW_BAND_URL, lowBandUrl);
    }

    public ShareInfoBuilder setThumbBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            args.putParcelable(KEY_THUMB_BITMAP, bitmap);
        } else {
            args.remove(KEY_THUMB_BITMAP);
        }
        return this;
    }

    public ShareInfoBuilder setType(int type) {
        args.putInt(KEY_TYPE, type);
        return this;
    }

    /** A copy of what was set, so the builder may go on being used. */
    public Bundle build() {
        return new Bundle(args);
    }

    private ShareInfoBuilder put(String key, String value) {
        if (value != null) {
            args.putString(key, value);
        } else {
            args.remove(key);
        }
        return this;
    }
}
