/*
 * Builds a one-character SpannableString whose character is drawn as a vertically centered image
 * scaled to a given height, for mixing icons into text.
 */
package com.zaltatro.fanxing.common.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;

import com.zaltatro.moe.widget.textview.CenteredImageSpan;
import com.zaltatro.shortvideo.common.utils.DisplayUtils;

public class DrawableSpanUtil {

    public static SpannableString createDrawableSpan(Context context, int drawableId, int withDp) {
        Drawable drawable = null;
        // Ids of zero or below skip the resource lookup and produce an empty span.
        if (drawableId > 0) {
            drawable = context.getResources().getDrawable(drawableId);
        }
        return createDrawableSpan(context, drawable, withDp);
    }

    public static SpannableString createDrawableSpan(Context context, Drawable drawable, int withDp) {
        SpannableString result;
        int withPx = DisplayUtils.dip2px(context, withDp);
        if (drawable != null) {
            // withDp sets the height and the width keeps the aspect ratio; for example, a 40x20
            // drawable drawn 20 px tall is 40 px wide.
            drawable.setBounds(0, 0, withPx * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight(), withPx);
            result = new SpannableString("1");
            result.setSpan(new CenteredImageSpan(drawable), 0, result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            result = new SpannableString("");
        }


        return result;
    }
}
