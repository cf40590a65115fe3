package com.zaltatro.moe.widget.textview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.style.ImageSpan;

/**
 * Turns an emoticon token such as "[smile]" into an image span. The image is the drawable named
 * "emoticon_" plus the token's inner name; a token with no such drawable gets null and stays text.
 */
public class EmoticonSpanFactory {

    private static final String PREFIX = "emoticon_";

    /**
     * @param height the image height in pixels; the width keeps the drawable's aspect ratio
     * @param key    the token with its brackets
     */
    public static ImageSpan createSpan(Context context, int height, String key) {
        if (context == null || TextUtils.isEmpty(key) || key.length() < 3
                || key.charAt(0) != '[' || key.charAt(key.length() - 1) != ']') {
            return null;
        }
        String name = PREFIX + key.substring(1, key.length() - 1);
        int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (resId == 0) {
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) {
            return null;
        }
        int intrinsicHeight = drawable.getIntrinsicHeight();
        int width = intrinsicHeight > 0 ? drawable.getIntrinsicWidth() * height / intrinsicHeight : height;
        drawable.setBounds(0, 0, width, height);
        return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
    }
}
