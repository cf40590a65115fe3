/*
 * Rule for topics written as #name#: formats names into that form and highlights short topics,
 * with a static counter capping how many are highlighted.
 */
package com.zaltatro.moe.widget.richmodule.rule;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TopicRule extends AbstractRichRule {

    public static String source = "FROM_DEFAULT";
    /**
     * Shared by all instances and incremented for each highlighted span; nothing here resets it,
     * so callers set it before a rebuild.
     */
    public static int highlightCount = 0;

    @Override
    public String getShortFirstMatch() {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String result = "";
        Pattern pattern = Pattern.compile(getPattern());
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            result = matcher.group();
            // A match whose StringUtils.displayWidth is 27 or more counts as having no short
            // match, and "" is returned.
            if (StringUtils.displayWidth(result) >= 27) {
                return "";
            }
        }
        return result;
    }

    @Override
    public String formatMatch(String raw) {
        if (raw == null) {
            return "";
        }
        // A null name yields "" rather than " #null# ".
        return String.format(" #%s# ", raw);
    }

    @Override
    public SpannableString buildSpan(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return new SpannableString("");
        }
        SpannableString spannableString = new SpannableString(text);
        final int count = StringUtils.displayWidth(text);
        // A topic is colored only if its display width is below 27 and fewer than 10 topics were
        // highlighted since the counter was last set; with the counter at 10, the next topic stays
        // plain.
        if (count < 27 && highlightCount < 10) {
            highlightCount++;
            spannableString.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getColor(R.color.b_color_comment_reply_username)), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * 两个#之间1到24个非#、非空白字符
     */
    @Override
    public String getPattern() {
        return "#[^#\\n\\s]{1,24}#";
    }
}
