package com.zaltatro.shortvideo.common.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

/**
 * Marks the places where a keyword occurs in a text.
 */
public class TextHighlightUtils {

    /** text with every occurrence of keyword in color; text as it is when either is empty. */
    public static CharSequence highlightKeyword(String text, String keyword, int color, boolean ignoreCase) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        int start = indexOf(text, keyword, 0, ignoreCase);
        while (start >= 0) {
            int end = start + keyword.length();
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = indexOf(text, keyword, end, ignoreCase);
        }
        return spannable;
    }

    /** First index at or after from where keyword occurs in text, or -1; offsets are those of text. */
    private static int indexOf(String text, String keyword, int from, boolean ignoreCase) {
        for (int i = from; i <= text.length() - keyword.length(); i++) {
            if (text.regionMatches(ignoreCase, i, keyword, 0, keyword.length())) {
                return i;
            }
        }
        return -1;
    }
}
