/*
 * Builds styled CharSequence pieces for TextViews: colored, bold, sized or clickable text, local
 * drawables and remote images. Each builder creates a new span object. All builders except
 * buildUriSpanSized go through buildSpannedText. That method attaches the spans, appends the text,
 * then stretches each span over the whole result, so returned pieces can be concatenated without
 * one piece's style spreading into the next.
 */
package com.zaltatro.moe.base.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.common.span.ColorClickableSpan;
import com.zaltatro.moe.common.span.FixedWidthBackgroundSpan;
import com.zaltatro.moe.common.span.RemoteImageSpan;
import com.zaltatro.moe.widget.textview.DrawableImageSpan;

public class SpanUtils {
    public static CharSequence buildResourceSpan(int resId) {
        // The two characters "<>" give the span a non-empty range to cover; with no text,
        // applySpansToRange would remove it.
        return buildSpannedText(new CharSequence[]{"<>"}, new Object[]{new FixedWidthBackgroundSpan(resId)});
    }

    public static CharSequence buildClickSpan(CharSequence sequence, View.OnClickListener listener) {
        return buildSpannedText(new CharSequence[]{sequence}, new Object[]{new ColorClickableSpan(listener)});
    }

    public static CharSequence buildDrawableSpanFromRes(Context ctx, @DrawableRes int resId) {
        return buildDrawableText(ContextCompat.getDrawable(ctx, resId));
    }

    public static CharSequence buildDrawableText(Drawable drawable) {
        return buildDrawableSpan(drawable, true);
    }

    /**
     * Returns "" for a null drawable. With shouldSetBounds the bounds become the intrinsic size,
     * clamped at 0 because getIntrinsicWidth and getIntrinsicHeight return -1 when a drawable has
     * none. Pass false when the caller has already set bounds, as MedalSpanProvider does with a
     * square size.
     */
    public static CharSequence buildDrawableSpan(Drawable drawable, boolean shouldSetBounds) {
        if (drawable == null) {
            return "";
        } else {
            if (shouldSetBounds) {
                final int width = drawable.getIntrinsicWidth();
                final int height = drawable.getIntrinsicHeight();
                drawable.setBounds(0, 0, Math.max(width, 0), Math.max(height, 0));
            }
            return buildSpannedText(new CharSequence[]{"img"}, new Object[]{new DrawableImageSpan(drawable)});
        }
    }

    public static CharSequence buildUriSpan(TextView tv, String uri, int size) {
        return buildUriSpanSized(tv, uri, size, size);
    }

    /**
     * Returns "" when there is no TextView or the uri is null or empty, so callers can append the
     * result unconditionally. Otherwise one RemoteImageSpan of width by height covers the three
     * characters "img".
     */
    public static CharSequence buildUriSpanSized(TextView tv, String uri, int width, int height) {
        if (tv != null && !TextUtils.isEmpty(uri)) {
            SpannableString text = new SpannableString("img");
            text.setSpan(new RemoteImageSpan(tv, Uri.parse(uri), width, height), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return text;
        } else {
            return "";
        }
    }

    public static CharSequence buildAbsoluteSizeText(int size, boolean isInDp, CharSequence... sequences) {
        return buildSpannedText(sequences, new Object[]{new AbsoluteSizeSpan(size, isInDp)});
    }

    public static CharSequence buildBoldText(CharSequence... sequences) {
        return buildSpannedText(sequences, new Object[]{new StyleSpan(Typeface.BOLD)});
    }

    public static CharSequence buildColorText(int color, CharSequence... sequences) {
        return buildSpannedText(sequences, new Object[]{new ForegroundColorSpan(color)});
    }

    public static CharSequence buildColorResText(@ColorRes int colorRes, CharSequence... sequences) {
        return buildSpannedText(sequences, new Object[]{new ForegroundColorSpan(ContextCompat.getColor(MyApplication.getContext(), colorRes))});
    }

    /**
     * Null entries in sequences are skipped. Example: {"a", null, "bc"} gives "abc" with each span
     * over 0..3. If every entry is null or empty, the result is empty and carries no spans.
     */
    private static CharSequence buildSpannedText(CharSequence[] sequences, Object... spans) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        applySpans(builder, spans);
        for (CharSequence seq : sequences) {
            if (seq != null) {
                builder.append(seq);
            }
        }
        applySpansToRange(builder, spans);
        return builder;
    }

    private static void applySpans(Spannable spannable, Object[] spans) {
        for (Object o : spans) {
            spannable.setSpan(o, 0, 0, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Each span was set at 0..0 before the text was appended; calling setSpan again moves it
     * rather than adding a copy. EXCLUSIVE_EXCLUSIVE keeps text appended later, as in
     * UserViewUtils.join, out of the style. That flag rejects zero-length ranges, so an empty
     * result drops the spans instead.
     */
    private static void applySpansToRange(Spannable spannable, Object[] spans) {
        final int end = spannable.length();
        for (Object o : spans) {
            if (end > 0) {
                spannable.setSpan(o, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannable.removeSpan(o);
            }
        }
    }
}
