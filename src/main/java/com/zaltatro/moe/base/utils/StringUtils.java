/*
 * String helpers for search highlights, fullwidth text, display width and an 11-digit number
 * check. stripHighlight and toHighlightHtml share one pattern that detects a complete <em>…</em>
 * pair; only then are the tags removed or turned into fixed-color font tags for Html.fromHtml.
 * truncateToWidth relies on displayWidth, which uses isCjkChar to count CJK characters, general
 * punctuation and fullwidth forms as width 2.
 */
package com.zaltatro.moe.base.utils;

import android.text.Html;

import java.lang.Character.UnicodeBlock;
import java.util.regex.Pattern;

public class StringUtils {

    private static String emRegex = "<em>.*?</em>";
    private static Pattern emPattern = Pattern.compile(emRegex);

    /**
     * The pattern is only a gate: once one pair matches, every "<em>" and "</em>" is removed,
     * paired or not. A lone "<em>" with no closing tag leaves the text unchanged.
     */
    public static String stripHighlight(String content) {
        return emPattern.matcher(content).find() ? content.replace("<em>", "").replace("</em>", "") : content;
    }

    public static CharSequence toHighlightHtml(String content) {
        return emPattern.matcher(content).find()
            ? Html.fromHtml(content.replace("<em>", "<font color='#FF689B'>").replace("</em>", "</font>"))
            : content;
    }


    /**
     * The text an emoji panel item puts into an input: its kaomoji title as shown in the panel,
     * or "" when it has none.
     */
    public static CharSequence parseEmoji(String title) {
        return title == null ? "" : title;
    }

    /**
     * 全角转半角
     */
    public static String toHalfWidth(String input) {
        char c[] = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                // Characters strictly between U+FF00 and U+FF5F move down by 65248; for example
                // U+FF21 (65313) becomes 65, which is "A".
                c[i] = (char) (c[i] - 65248);

            }
        }
        String returnString = new String(c);
        return returnString;
    }



    /**
     * 字符是否是中日韩文字、标点或全角字符
     */
    public static final boolean isCjkChar(char c) {
        UnicodeBlock ub = UnicodeBlock.of(c);
        return ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A

                || ub == UnicodeBlock.GENERAL_PUNCTUATION
                || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    /**
     * 截断字符串到指定显示宽度，中日韩文字计宽度为2，其他为1
     */
    public static CharSequence truncateToWidth(CharSequence sequence, int width) {
        // Drops one trailing character per recursive call until the width fits. Example at width
        // 4: "中文ab" (6) gives "中文a" (5), then "中文" (4). Each step rescans the whole sequence.
        if (displayWidth(sequence) <= width) {
            return sequence;
        } else {
            return truncateToWidth(sequence.subSequence(0, sequence.length() - 1), width);
        }
    }

    public static int displayWidth(CharSequence sequence) {
        int width = 0;
        for (int i = 0; i < sequence.length(); i++) {
            if (isCjkChar(sequence.charAt(i))) {
                width += 2;
            } else {
                width++;
            }
        }
        return width;
    }

    public static boolean isPhoneNumber(CharSequence phoneNumber) {
        // Matches exactly 11 digits: a 1, then a digit from 2 to 9, then nine more. The pattern is
        // compiled again on every call.
        return Pattern.compile("^[1][23456789][0-9]{9}$").matcher(phoneNumber).matches();
    }
}
