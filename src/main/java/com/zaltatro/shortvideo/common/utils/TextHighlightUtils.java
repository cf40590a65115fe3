package com.zaltatro.shortvideo.common.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * Marks the places where a keyword occurs in a text.
 */
public class TextHighlightUtils {

    /** text with every occurrence of keyword in color; text as it is when either is empty. */
    public static CharSequence highlightKeyword(String text, String keyword, int color, boolean ignoreCase) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return text;
        }
        String source = ignoreCase ? text.toLowerCase(Locale.ROOT) : text;
        String target = ignoreCase ? keyword.toLowerCase(Locale.ROOT) : keyword;
        SpannableString spannable = new SpannableString(text);
        int start = source.indexOf(target);
        while (start >= 0) {
            int end = start + target.length();
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = source.indexOf(target, end);
        }
        return spannable;
    }
}
